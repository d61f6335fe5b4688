/*
 * Wraps an Apache Commons Net FTPClient to upload, download and delete files on one configured
 * server, and reports each step as a text message through listener callbacks. Every public
 * operation opens a connection with openConnect (login, passive mode, binary type), works through
 * the shared ftpClient, then closes it with closeConnect. Because of that, calls on one instance
 * must not overlap. Uploads stream each file through ProgressInputStream. Downloads resume by
 * appending to a partial local file and report percentage steps. A connection failure is rethrown
 * for uploads, while downloads and deletes report it and return.
 */
package com.baidu.bvideoviewsample2.dl.ftp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTP {

    /**
     * One client is reused for every connect and disconnect cycle, so it holds the state of
     * whichever operation is running.
     */
    private FTPClient ftpClient;
    private String hostName = "ftp.example";
    private int serverPort = 21;
    private String userName = "USERNAME_PLACEHOLDER";
    private String password = "PASSWORD_PLACEHOLDER";

    public FTP() {
        ftpClient = new FTPClient();
    }

    /**
     * 上传单个文件到ftp
     * 
     * @param singleFile 单个文件
     * @param remotePath 远程服务器路径
     * @throws IOException 上传异常
     */
    public void uploadSingleFile(File singleFile, String remotePath,
            UploadProgressListener listener) throws IOException {
        // The connection must be open and the working directory set to remotePath before storing,
        // because uploadingSingle stores by bare file name.
        uploadBeforeOperate(remotePath, listener);
        boolean flag = uploadingSingle(singleFile, listener);
        if (flag) {
            // Outcome messages always pass 0 as the size; the file argument tells the listener
            // which upload ended.
            listener.onUploadProgress("ftp文件上传成功", 0, singleFile);
        } else {
            listener.onUploadProgress("ftp文件上传失败", 0, singleFile);
        }
        uploadAfterOperate(listener);
    }

    /**
     * 上传多个文件到ftp
     * 
     * @param fileList 文件列表
     * @param remotePath 远程服务器路径
     * @param listener ftp上传进度
     * @throws IOException 上传异常
     */
    public void uploadMultiFile(LinkedList<File> fileList, String remotePath,
            UploadProgressListener listener) throws IOException {

        uploadBeforeOperate(remotePath, listener);

        // A false result for one file does not stop the loop, but an IOException propagates out
        // and skips the remaining files and uploadAfterOperate.
        for (File singleFile : fileList) {
            boolean flag = uploadingSingle(singleFile, listener);
            if (flag) {
                listener.onUploadProgress("ftp文件上传成功", 0, singleFile);
            } else {
                listener.onUploadProgress("ftp文件上传失败", 0, singleFile);
            }
        }

        uploadAfterOperate(listener);
    }

    /**
     * 上传单个文件
     * 
     * @param localFile 本地文件
     * @return true or false
     */
    private boolean uploadingSingle(File localFile, UploadProgressListener listener) throws IOException {
        boolean flag;

        BufferedInputStream buffIn=new BufferedInputStream(new FileInputStream(localFile));
        ProgressInputStream progressInput = new ProgressInputStream(buffIn, listener, localFile);
        // The remote name is the local file name only, placed in the current working directory;
        // false means the server rejected the store.
        flag = ftpClient.storeFile(localFile.getName(), progressInput);

        // Closing the buffered wrapper also closes the underlying FileInputStream.
        buffIn.close();
        return flag;
    }

    /**
     * ftp文件上传操作，连接，设置模式
     * 
     * @throws IOException
     */
    private void uploadBeforeOperate(String remotePath,
            UploadProgressListener listener) throws IOException {

        // A failed connection is reported to the listener and then thrown, so nothing is
        // uploaded.
        try {
            openConnect();
            listener.onUploadProgress("ftp连接成功", 0, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onUploadProgress("ftp连接失败", 0, null);
            throw e;
        }

        ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);

        // The result of makeDirectory is ignored, so an existing directory does not stop the
        // upload; changeWorkingDirectory then targets it.
        ftpClient.makeDirectory(remotePath);
        ftpClient.changeWorkingDirectory(remotePath);

    }
    
    /**
     * ftp文件上传关闭连接操作
     * @param listener
     * @throws IOException
     */
    private void uploadAfterOperate( UploadProgressListener listener) throws IOException{
        closeConnect();
        listener.onUploadProgress("ftp断开连接", 0, null);
    }
    
    /**
     * 下载ftp文件前获取fileinfo信息
     * 
     * @param serverPath ftp上的文件路径    
     * @throws Exception
     */
    public FTPFile[] initftp(String serverPath,DownLoadProgressListener listener) throws Exception {
        // Unlike uploads, a connect failure returns null instead of throwing. On success the
        // connection is left open for the caller to close.
        try {
			openConnect();
            listener.onDownLoadProgress("ftp连接成功", 0, null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDownLoadProgress("ftp连接失败", 0, null);
            return null;
        }
        // Only the first entry is used by downloadSingleFile; an empty array means nothing matched
        // serverPath, and the connection stays open.
        FTPFile[] file = ftpClient.listFiles(serverPath);
        System.out.println("file.length ==" + file.length);
        if (file.length > 0) {
            System.out.println("file.length ==" + file[0].getName());
        }
        if (file.length == 0) {
            listener.onDownLoadProgress("ftp上文件不存在", 0, null);
        } else {
            for (int i = 0; i < file.length; i++) {

                System.out.println(i + "  == " + file[i].getName());

            }
        }

        return file;
    }

    /**
     * 下载单个文件
     * 
     * @param serverPath ftp服务器的文件路径
     * @param localPath 本地的文件路径
     * @throws Exception
     */
    public void downloadSingleFile(String serverPath, String localPath,
            DownLoadProgressListener listener) throws Exception {

        FTPFile[] files = initftp(serverPath,listener);
        // 连接失败或文件不存在时已通知监听器
        if (files == null || files.length == 0) {
            // A null result means no connection was opened, so closeConnect is called only for the
            // empty-listing case.
            if (files != null) {
                closeConnect();
                listener.onDownLoadProgress("ftp断开连接", 0, null);
            }
            return;
        }
        // The listed name is joined to localPath below, so it must be one path component with no
        // separators and not "." or "..".
        if (!isPlainFileName(files[0].getName())) {
            listener.onDownLoadProgress("ftp文件下载失败", 0, null);
            closeConnect();
            listener.onDownLoadProgress("ftp断开连接", 0, null);
            return;
        }
        File f3 = new File(localPath);
        if (!f3.exists()) {
            f3.mkdirs();
        }

        String localFilePath = localPath + "/" + files[0].getName();// 取得下载到本地目录的文件路径
        System.out.println("localPath  ==" + localFilePath);
        long remoteFileSize = files[0].getSize();// 获取服务器上需要被下载的文件的长度
        File localBehindFile = new File(localFilePath);
        long localFileSize = 0;

        // Resume rule: with a remote file of 5000 bytes and a local file of 2000, the offset
        // becomes 2000 and the remaining 3000 bytes are appended. A local file of 5000 bytes or
        // more is deleted and the download restarts from 0.
        if (localBehindFile.exists()) {
            localFileSize = localBehindFile.length();
            if (localFileSize >= remoteFileSize) {
                System.out.println("delete  ==========");
                localBehindFile.delete();
                localFileSize = 0;
            }
        }
        // step is bytes per percent. For 250000 bytes, step is 2500, so after 5000 bytes process
        // is 2. Files under 100 bytes give step 0, which is forced to 1 to avoid division by zero.
        // currentSize counts only this session's bytes, so with the 2000-byte offset above the
        // reported value ends at 60.
        long step = remoteFileSize / 100;// 算出下载的比例
        if (step == 0) {
            step = 1;
        }
        long process = 0;
        long currentSize = 0;
        // Append mode keeps the partial bytes ahead of the resumed data; after a delete it simply
        // creates a new file.
        OutputStream out = new FileOutputStream(localBehindFile, true);// 第二个参数是指以追加的方式写
        // The restart offset applies to the next transfer command, which is the retrieve below.
        ftpClient.setRestartOffset(localFileSize);
        // The remote path is serverPath followed directly by the listed name, with no separator
        // inserted.
        InputStream input = ftpClient.retrieveFileStream(serverPath + files[0].getName());// 通过控管线对象的retrieveFileStream()方法得到InputStream对象。
        // Null when the server refuses the transfer.
        if (input == null) {
            out.close();
            listener.onDownLoadProgress("ftp文件下载失败", 0, null);
            closeConnect();
            listener.onDownLoadProgress("ftp断开连接", 0, null);
            return;
        }
        byte[] b = new byte[1024];
        int length = 0;
        while ((length = input.read(b)) != -1) {
            out.write(b, 0, length);
            currentSize = currentSize + length;
            // The listener is notified only when the integer step changes, so there are at most
            // about 100 progress calls regardless of file size.
            if (currentSize / step != process) {
                process = currentSize / step;
                if (process % 1 == 0) {
                    listener.onDownLoadProgress("ftp文件正在下载", process, null);
                }
            }
        }
        out.flush();
        out.close();
        // Both streams must be closed before completePendingCommand, which reads the server's
        // final reply for the transfer.
        input.close();
        boolean isDownload = ftpClient.completePendingCommand();
        if (isDownload) {
            listener.onDownLoadProgress("ftp文件下载成功", 0, new File(localFilePath));
        } else {
            listener.onDownLoadProgress("ftp文件下载失败", 0, null);
        }

        closeConnect();
        listener.onDownLoadProgress("ftp断开连接", 0, null);
    }

    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * 删除ftp一个文件
     * 
     * @param serverPath ftp上文件路径
     * @throws Exception
     */
    public void deleteSingleFile(String serverPath,DeleteFileProgressListener listener) throws Exception {

        // A connect failure is reported and the method returns without throwing or disconnecting.
        try {
			openConnect();
            listener.onDeleteProgress("ftp连接成功");
        } catch (IOException e) {
            e.printStackTrace();
            listener.onDeleteProgress("ftp连接失败");
            return;
        }
        // Listing first distinguishes a missing file from a failed delete; both paths still
        // disconnect.
        FTPFile[] files = ftpClient.listFiles(serverPath);
        if (files.length == 0) {
            listener.onDeleteProgress("ftp上文件不存在");
        } else {
            boolean isDelete = ftpClient.deleteFile(serverPath);
            if (isDelete) {
                listener.onDeleteProgress("ftp文件删除成功");
            } else {
                listener.onDeleteProgress("ftp文件删除失败");
            }
        }
        closeConnect();
        listener.onDeleteProgress("ftp断开连接");

    }

    /**
     * 打开ftp的连接
     * 
     * @throws IOException
     */
    public void openConnect() throws IOException {
        // The encoding is set before connect so it applies to every command and file name on the
        // control channel.
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.connect(hostName, serverPort);
        int replyCode = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            // Disconnecting before throwing keeps a failed attempt from leaving the socket open.
            ftpClient.disconnect();
            throw new IOException("connect fail: " + replyCode);
        }

        // The boolean from login is not used; the reply code is checked instead.
        ftpClient.login(userName, password);
        replyCode = ftpClient.getReplyCode();
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            ftpClient.disconnect();
            throw new IOException("connect fail: " + replyCode);
        } else {
            // Only the first word of the system reply is kept, such as UNIX from "UNIX Type: L8",
            // and it selects the listing parser.
            FTPClientConfig conf = new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
            conf.setServerLanguageCode("zh");


            ftpClient.configure(conf);
            // 设置被动模式
            ftpClient.enterLocalPassiveMode();

            // 设置以二进制方式传输
            ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
        }

    }

    /**
     * 断开ftp的连接
     * 
     * @throws IOException
     */
    public void closeConnect() throws IOException {
        if(ftpClient != null) {
            ftpClient.logout();
            ftpClient.disconnect();
        }
    }

    /**
     * 通过接口回调来实现进度显示
     * 
     */
    public interface UploadProgressListener {
        /**
         * currentStep is a status message, uploadSize is always 0 from the calls shown, and file
         * is null for connection messages.
         */
        public void onUploadProgress(String currentStep, long uploadSize,
                File file);
    }

    /**
     * 通过接口回调来实现下载进度显示
     * 
     */

    public interface DownLoadProgressListener {
        /**
         * downProcess is the step count from downloadSingleFile, or 0 for status messages; file is
         * non-null only on success.
         */
        public void onDownLoadProgress(String currentStep, long downProcess,
                File file);
    }
    
    /**
     * 删除ftp上的一个文件
     * 
     */
    public interface DeleteFileProgressListener {
        public void onDeleteProgress(String currentStep);
    }
}
