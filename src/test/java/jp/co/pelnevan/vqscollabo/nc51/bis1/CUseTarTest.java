/*
 * Checks CUseTar.Tar_Open against archives that the system tar command builds in a temporary
 * folder. A gzipped archive with a subdirectory must unpack byte for byte, with no group or others
 * write permission on the result. An archive cut off inside a file's data must still make Tar_Open
 * return true within the 20 s timeout.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.zip.GZIPOutputStream;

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
            // The bytes count 0 to 255 and wrap, so a shifted block or a lost padding run shows up
            // as a mismatch.
            big[i] = (byte) i;
        }
        Files.write(new File(src, "page1.png").toPath(), big);
        Files.write(new File(src, "note.txt").toPath(), "hello".getBytes("UTF-8"));
        new File(src, "sub").mkdir();
        Files.write(new File(src, "sub/page2.png").toPath(), big);
        File archive = new File(tmp.getRoot(), "material.tar.gz");
        // With -C the entry names are relative to src, and "sub" adds a directory entry as well as
        // sub/page2.png.
        Process p = new ProcessBuilder("tar", "czf", archive.getPath(), "-C", src.getPath(), "page1.png", "note.txt", "sub")
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        File dest = tmp.newFolder("dest");

        assertTrue(new CUseTar().Tar_Open(dest.getPath(), archive.getPath(), "UTF-8"));

        assertArrayEquals(big, Files.readAllBytes(new File(dest, "page1.png").toPath()));
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "note.txt").toPath()), "UTF-8"));
        assertArrayEquals(big, Files.readAllBytes(new File(dest, "sub/page2.png").toPath()));
        // only the app may change what it unpacked
        for (PosixFilePermission perm : Files.getPosixFilePermissions(new File(dest, "page1.png").toPath())) {
            // Fails on GROUP_WRITE or OTHERS_WRITE; only OWNER_WRITE is allowed.
            assertFalse(perm.toString(), perm.name().endsWith("WRITE") && !perm.name().startsWith("OWNER"));
        }
    }

    @Test(timeout = 20000)
    public void aTruncatedArchiveEndsTheUnpacking() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "page1.png").toPath(), new byte[1300]);
        File tar = new File(tmp.getRoot(), "material.tar");
        assertEquals(0, new ProcessBuilder("tar", "cf", tar.getPath(), "-C", src.getPath(), "page1.png").inheritIO().start().waitFor());
        File archive = new File(tmp.getRoot(), "material.tar.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(archive))) {
            // The 1000 bytes are the 512-byte header and 488 of the file's 1300 data bytes.
            out.write(Files.readAllBytes(tar.toPath()), 0, 1000);  // the header and part of the data
        }

        // The call must return true rather than throw, and the timeout fails the test if the
        // unpacking never finishes.
        assertTrue(new CUseTar().Tar_Open(tmp.newFolder("dest").getPath(), archive.getPath(), "UTF-8"));
    }
}
