/*
 * Extracts a gzip-compressed tar archive into a destination folder and runs chmod on each file it
 * writes. Tar_Open reads entries with myTarInputStream and holds each entry's contents in memory.
 * It uses isInsideDir to check that the resolved target stays under the destination, then writes
 * the file out. runtimeExec runs each chmod on a ProcessThread and waits only a bounded time.
 * Errors are printed and extraction moves on to the next entry.
 */
package jp.co.pelnevan.vqscollabo.nc51.bis1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPInputStream;

import jp.vqscollabo.myTar.myTarEntry;
import jp.vqscollabo.myTar.myTarInputStream;

public class CUseTar {

    String m_strLastErr;

    public CUseTar() {

    }

    public boolean IsUse() { return( false ); }
    protected boolean	Func_IsAvailableFunctions() { return( false ); } //現状は false にする

    /**
     * Returns true once the archive stream has been read and closed without error; errors on
     * single entries are printed and do not change the result, and a missing source file or an
     * unreadable gzip header gives false.
     */
    public boolean Tar_Open( String lpstrDestPath, String lpstrSrcPath, String arg_strCharset ) {
        boolean	   bRet = false;
        FileInputStream fis = null;

        String newpath = lpstrDestPath ;

        try {
            fis = new FileInputStream( new File(lpstrSrcPath) );

        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        }
        if( fis == null ) return( bRet );

        myTarInputStream tin = null;
        myTarEntry tarEnt = null;
        try {
            tin = new myTarInputStream(new GZIPInputStream(fis), arg_strCharset );

            tarEnt = tin.getNextEntry();

        } catch ( IOException e ) {
            e.printStackTrace();
            tin = null;
            tarEnt = null;
        }
        String name;
        while ( tarEnt != null ) {
            name = tarEnt.getName();
                            System.out.println(name );
            // The entry size only presizes the in-memory buffer; the whole entry is held as a byte
            // array before it is written.
            int size = (int) tarEnt.getSize();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(size);

            try {
                tin.copyEntryContents(bos);
            } catch ( IOException e ) {
                e.printStackTrace();
            }
            byte[] data = bos.toByteArray();

            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            try {
                // If the entry resolves outside the destination, the IOException thrown here is
                // caught below, its trace is printed, and the loop moves on to the next entry.
                if( !isInsideDir( newpath + "/", newpath + "/" + name ) ) {
                    throw new IOException( "entry outside destination: " + name );
                }
                // Creates the parent folders of nested entry names such as a/b/c.txt.
                new File( newpath + "/" + name ).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream( newpath + "/" + name );

                byte[] buffer = new byte[8192];

                int readLength;

                while ( ( readLength = bis.read( buffer ) ) >= 0 ) {
                    fos.write(buffer, 0, readLength);
                }

                fos.flush();
                fos.close();

                // Every extracted file is opened to its owner, the app; this waits up to ten seconds
                // for chmod.
                runtimeExec( new String[] { "chmod", "u+rwx", newpath + "/" + name } );    //権限付与

            } catch ( FileNotFoundException e ) {
                e.printStackTrace();
            } catch ( IOException e ) {
                e.printStackTrace();
            }

            try {
                // A read error ends the loop by clearing tarEnt.
                tarEnt = tin.getNextEntry();
            } catch ( IOException e ) {
                e.printStackTrace();
                tarEnt = null;
            }
        }
        if( tin != null ) {
            try {
                tin.close();
                bRet = true;
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }

        return( bRet );

    }

    /**
     * Canonical paths resolve .. and links; because a separator is appended to the base, a base of
     * /x/out accepts /x/out/a but not /x/out2/a, and a path equal to the base is accepted.
     */
    private boolean isInsideDir( String arg_strBase, String arg_strPath ) throws IOException {
        String strBase = new File( arg_strBase ).getCanonicalPath();
        String strPath = new File( arg_strPath ).getCanonicalPath();
        String strPrefix = strBase.endsWith( File.separator ) ? strBase : strBase + File.separator;
        return( strPath.equals( strBase ) || strPath.startsWith( strPrefix ) );
    }

    private  void runtimeExec(String[] arg_strExec) {
        ExecutorService ex = Executors.newCachedThreadPool(); //CachedThreadPoolでスレッドを作る

        Future<Integer> f = ex.submit(new ProcessThread(arg_strExec)); //スレッドを実行する
        try {
            Integer i = f.get(10, TimeUnit.SECONDS); //スレッドの終了を10秒間待って、割り込みを引き起こす
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker thread, which lands in ProcessThread's
            // InterruptedException handler; other failures are ignored, and the result is never
            // used.
            f.cancel(true); //プロセスにinterruptをかける
        } catch (InterruptedException | CancellationException | ExecutionException e) {
            /** NOP */
        }

    }

    class ProcessThread implements Callable<Integer> {
        String[] cmd;

        ProcessThread(String[] cmd) {
            this.cmd = cmd;
        }

        public Integer call() {
            Process process = null;
            try {
                // exec with an argument array starts chmod directly, so no shell parses the entry
                // path.
                process = Runtime.getRuntime().exec(this.cmd);
            } catch (IOException e) {
                /** NOP */
            }
            try {
                // The interrupt from f.cancel(true) ends this wait early; the handler then closes
                // the streams, kills the process and nulls it so that the finally block skips it.
                process.waitFor();
            } catch (InterruptedException e) {
				/* interrupt発生時はプロセスが生きていたら殺す */
                try {
                    process.getErrorStream().close();
                    process.getInputStream().close();
                    process.getOutputStream().close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                process.destroy();
                process = null;
            } finally {
                // After a normal wait, the streams are closed and the process is released only
                // when the exit code is 0; call returns 0 in every case and reports no status.
                if (process != null && process.exitValue() == 0) {
                    try {
                        process.getErrorStream().close();
                        process.getInputStream().close();
                        process.getOutputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    process.destroy();
                }
            }
            return 0;
        }
    }

}
