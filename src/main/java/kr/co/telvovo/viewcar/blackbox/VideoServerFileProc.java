/*
 * Downloads a black box recording over FTP with Apache Commons Net, in three steps: connect, find
 * the newest file, retrieve it. getconnect has to run first, because getLastestFilePath and
 * uploade both use the logged-in, passive-mode ftpClient it creates. getLastestFilePath moves from
 * upperfolder into the newest folder and returns the path of the newest file there. uploade copies
 * that remote path into /mnt/sdcard/viewcar/video and prints progress marks to stderr.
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

public class VideoServerFileProc {
        private String url_path = "192.168.100.3";
        private String password = "<ftp-password>";
        private String username = "blackbox";
        private String upperfolder = "/media/drive/infinity";
        private List lFolderList;

        /**
         * Null until getconnect runs, so the other two methods throw NullPointerException if
         * called before it.
         */
        FTPClient ftpClient = null;
        // Prints a '#' to stderr for every megabyte transferred
        private static CopyStreamListener createListener() {
            return new CopyStreamListener() {
                // Count of megabytes already marked, local to this listener, so each download
                // starts from zero.
                private long megsTotal = 0;


                // Forwards to the three-argument overload so both callback forms use the same
                // counting.
                public void bytesTransferred(CopyStreamEvent event) {
                    bytesTransferred(event.getTotalBytesTransferred(),
                        event.getBytesTransferred(), event.getStreamSize());
                }


                public void bytesTransferred(long totalBytesTransferred,
                        int bytesTransferred, long streamSize) {
                    // Whole megabytes so far; at 1,200,000 bytes megs is 1, and one '#' is printed
                    // the first time that value is reached.
                    long megs = totalBytesTransferred / 1000000;
                    for (long l = megsTotal; l < megs; l++) {
                        System.err.print("#");
                    }
                    megsTotal = megs;

                  }
                 } ;
        }
        public void getconnect() throws IOException {
            // Closes any open connection first, so repeated calls do not leave the old one
            // connected.
            if (this.ftpClient != null && this.ftpClient.isConnected()) {
                this.ftpClient.disconnect();
            }
            this.ftpClient = new FTPClient();
            this.ftpClient.connect(url_path);
            // The connect reply is read before login, and only a 2xx code lets login proceed.
            int reply = this.ftpClient.getReplyCode();
            // On a refusal the client is disconnected and an IOException is thrown, so login never
            // runs.
            if (!FTPReply.isPositiveCompletion(reply)) {
                this.ftpClient.disconnect();
                System.out.println("FTP server refused connection.");
                throw new IOException("FTP server refused connection.");
            } else {
                // A failed login disconnects before throwing, so no half-open session is kept.
                if (!this.ftpClient.login(username, password)) {
                    this.ftpClient.disconnect();
                    throw new IOException("FTP login failed.");
                }
                // transfer in passive mode, not active mode
                this.ftpClient.enterLocalPassiveMode();

            }
        }
        // Finds the newest folder under upperfolder, then the newest file in it
        public String getLastestFilePath() throws IOException {
        	String root = this.upperfolder;
        	// Picks the entry with the greatest timestamp using a strict comparison, so the first
        	// of several equal timestamps wins; stamps 50, 80, 80 select the second entry.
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
    		// Descends into the chosen folder and scans it the same way; prevTime is reset, while
    		// lastedFolder carries the running best name.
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
        	
            
            // Absolute remote path, upperfolder/folder/file, ready for uploade.
            return root + "/" + lastedFolder;
        }
        public void uploade(String sFileSrcPath,String sFileTargetName, final Handler mHandler) throws IOException {
            // Opening the stream creates or truncates the local file before any data arrives.
            File get_file = new File("/mnt/sdcard/viewcar/video/" + sFileTargetName);
            BufferedOutputStream bfout = new BufferedOutputStream(new FileOutputStream(get_file));
            try {
                // Binary type keeps video bytes intact; the listener and 1 MB buffer stay set on
                // this client for later transfers.
                this.ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                this.ftpClient.setCopyStreamListener(createListener());
                this.ftpClient.setBufferSize(1024 * 1024);
                // A false return becomes an IOException carrying the server's reply text. Unlike
                // BlackBoxFileProc.saveFile, the local file is not deleted.
                if (!this.ftpClient.retrieveFile(sFileSrcPath, bfout)) {
                    throw new IOException("FTP retrieve failed: " + this.ftpClient.getReplyString());
                }
            } finally {
                // Runs on success, failure or exception, so the local stream is always flushed and
                // closed.
                bfout.close();
            }
        }
}
