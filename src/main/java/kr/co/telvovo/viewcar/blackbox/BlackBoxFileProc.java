/*
 * Fetches black box recordings from an FTP server at a fixed address using Apache Commons Net.
 * getconnect must be called first: it replaces any open client, connects, logs in and switches to
 * passive mode, and every other method uses the ftpClient it leaves behind. getLastestFilePath
 * walks from upperfolder into the newest entry and then to the newest entry inside it. saveFile
 * streams that remote path into a file under /mnt/sdcard/viewcar/video. A fresh progress listener
 * is attached for each download and writes its marks to stderr.
 */
package kr.co.telvovo.viewcar.blackbox;

import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

public class BlackBoxFileProc {
        private String url_path = "192.168.100.3";
        private String password = "<ftp-password>";
        private String username = "blackbox";
        private String upperfolder = "/media/drive/infinity";
        private List lFolderList;

        /**
         * Shared by every method and null until getconnect runs, so calling getLastestFilePath or
         * saveFile first throws NullPointerException.
         */
        FTPClient ftpClient = null;
        // Prints a '#' to stderr for every megabyte transferred
        private static CopyStreamListener createListener() {
            return new CopyStreamListener() {
                // Megabytes already marked, so each event prints only the difference; each
                // createListener call starts its own count at zero.
                private long megsTotal = 0;


                // Unpacks the event into the three-value overload so both callback forms share one
                // counting path.
                public void bytesTransferred(CopyStreamEvent event) {
                    bytesTransferred(event.getTotalBytesTransferred(),
                        event.getBytesTransferred(), event.getStreamSize());
                }


                public void bytesTransferred(long totalBytesTransferred,
                        int bytesTransferred, long streamSize) {
                    // Example: a total of 2,500,000 bytes gives megs 2 and prints two '#'; a later
                    // event at 3,100,000 gives megs 3 and prints one more.
                    long megs = totalBytesTransferred / 1000000;
                    for (long l = megsTotal; l < megs; l++) {
                        System.err.print("#");
                    }
                    megsTotal = megs;

                  }
                 } ;
        }
        public void getconnect() throws IOException {
            // An open connection is closed before a new client is built, so repeated calls do not
            // leave the old socket connected.
            if (this.ftpClient != null && this.ftpClient.isConnected()) {
                this.ftpClient.disconnect();
            }
            this.ftpClient = new FTPClient();
            this.ftpClient.connect(url_path);
            // isPositiveCompletion accepts only 2xx reply codes from the server's greeting.
            int reply = this.ftpClient.getReplyCode();
            // A refused connection disconnects, prints a message and throws an IOException to the
            // caller, and login is skipped.
            if (!FTPReply.isPositiveCompletion(reply)) {
                this.ftpClient.disconnect();
                System.out.println("FTP server refused connection.");
                throw new IOException("FTP server refused connection.");
            } else {
                // A rejected login disconnects before throwing, so the caller never keeps a
                // connected but unauthenticated client.
                if (!this.ftpClient.login(username, password)) {
                    this.ftpClient.disconnect();
                    throw new IOException("FTP login failed.");
                }
                // transfer in passive mode, not active mode
                this.ftpClient.enterLocalPassiveMode();

            }
        }
        public void resetBlackBox(int after_boot_time) throws IOException {
        }
        
        
        // Finds the newest folder under upperfolder, then the newest file in it
        public String getLastestFilePath() throws IOException {
        	String root = this.upperfolder;
        	// Each level keeps the entry with the largest timestamp, and the comparison is strict,
        	// so among equal timestamps the first listed wins; stamps 100, 300, 300 pick the
        	// second entry.
        	this.ftpClient.changeWorkingDirectory(root);
        	FTPFile ftpfiles[] = this.ftpClient.listFiles();
        	String lastedFolder = "";
        	long prevTime = -1;
            if (ftpfiles != null) {
                for (int ii=0; ii<ftpfiles.length; ii++) {
                	FTPFile file = ftpfiles[ii];
                	long ll = file.getTimestamp().getTime().getTime();
                	if(ll>prevTime)
                	{
                		lastedFolder = file.getName();
                		prevTime = ll;
                	}
                	System.out.println(file.toString());
                }
                
            }
    		// The second pass runs the same scan inside the chosen folder, with prevTime reset so
    		// any timestamp there can win; lastedFolder is reused as the running best name.
    		root = root + "/" + lastedFolder;
        	this.ftpClient.changeWorkingDirectory(root);
            prevTime = -1;
        	ftpfiles = this.ftpClient.listFiles();
            if (ftpfiles != null) {
                for (int ii=0; ii<ftpfiles.length; ii++) {
                	FTPFile file = ftpfiles[ii];
                	long ll = file.getTimestamp().getTime().getTime();
                	if(ll>prevTime)
                	{
                		lastedFolder = file.getName();
                		prevTime = ll;
                	}
                	System.out.println(file.toString());
                }
            }
        	
            
            // Absolute remote path in the form upperfolder/folder/file, passed unchanged to
            // saveFile's retrieveFile.
            return root + "/" + lastedFolder;
        }
        public void saveFile(String sFileSrcPath,String sFileTargetName, final Handler mHandler) throws IOException {
            // The local file is created or truncated before the transfer starts; if the folder is
            // missing, FileOutputStream throws an IOException.
            File get_file = new File("/mnt/sdcard/viewcar/video/" + sFileTargetName);
            BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(get_file));
            boolean ok = false;
            try {
                // Binary mode keeps the video bytes unchanged; the listener and the 1 MB buffer
                // size stay set on this client for later transfers.
                this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                this.ftpClient.setCopyStreamListener(createListener());
                this.ftpClient.setBufferSize(1024 * 1024);
                ok = this.ftpClient.retrieveFile(sFileSrcPath, bfout);
            } finally {
                // Closing in finally flushes and releases the stream even when retrieveFile
                // throws, and it must happen before the delete below.
                bfout.close();
            }
            // A false return means the server refused or aborted the transfer; the partial file is
            // removed and the server's reply text goes into the exception.
            if (!ok) {
                get_file.delete();
                throw new IOException("FTP retrieve failed: " + this.ftpClient.getReplyString());
            }
        }
}
