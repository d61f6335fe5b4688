package stubs;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the app's FTP server (ftp.example): an in-memory FTP server with the user that
 * FTP.java names, loaded from a folder.
 */
public class StubFtpServer {
    public static final String USER = "USERNAME_PLACEHOLDER";
    public static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    public static FakeFtpServer start(File folder, int port) throws IOException {
        FileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/"));
        load(fs, folder, "");
        FakeFtpServer server = new FakeFtpServer();
        server.setServerControlPort(port);
        server.setSystemName("UNIX");
        server.setFileSystem(fs);
        server.addUserAccount(new UserAccount(USER, PASSWORD, "/"));
        server.start();
        return server;
    }

    private static void load(FileSystem fs, File dir, String path) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = path + "/" + files[i].getName();
            if (files[i].isDirectory()) {
                fs.add(new DirectoryEntry(name));
                load(fs, files[i], name);
            } else {
                FileEntry entry = new FileEntry(name);
                entry.setContents(Files.readAllBytes(files[i].toPath()));
                fs.add(entry);
            }
        }
    }
}
