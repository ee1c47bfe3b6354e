package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CUseTarTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unpacksEveryFileOfAGzippedTar() throws Exception {
        File src = tmp.newFolder("src");
        byte[] big = new byte[1300];  // spans three 512-byte blocks, padded
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        Files.write(new File(src, "page1.png").toPath(), big);
        Files.write(new File(src, "note.txt").toPath(), "hello".getBytes("UTF-8"));
        File archive = new File(tmp.getRoot(), "material.tar.gz");
        Process p = new ProcessBuilder("tar", "czf", archive.getPath(), "-C", src.getPath(), "page1.png", "note.txt")
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        File dest = tmp.newFolder("dest");

        assertTrue(new CUseTar().Tar_Open(dest.getPath(), archive.getPath(), "UTF-8"));

        assertArrayEquals(big, Files.readAllBytes(new File(dest, "page1.png").toPath()));
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "note.txt").toPath()), "UTF-8"));
    }
}
