/*
 * Every file under the folder is read into memory once, at start, so files changed or added later
 * are not served, unlike a server that reads its disk on each request.
 */
package stubs;

import org.mockftpserver.core.command.Command;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.command.AbstractFakeCommandHandler;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.FileSystemEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the app's FTP server (ftp.example): an in-memory FTP server with the user that
 * FTP.java names, loaded from a folder; RETR honours REST, as FTP servers do.
 */
public class StubFtpServer {
    /**
     * Only this one account can log in, and its home is the root of the loaded tree.
     */
    public static final String USER = "USERNAME_PLACEHOLDER";
    public static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    private static final String RESTART = "restart";

    public static FakeFtpServer start(File folder, int port) throws IOException {
        FileSystem fs = new UnixFakeFileSystem();
        fs.add(new DirectoryEntry("/"));
        load(fs, folder, "");
        FakeFtpServer server = new FakeFtpServer();
        server.setServerControlPort(port);
        server.setSystemName("UNIX");
        server.setFileSystem(fs);
        server.addUserAccount(new UserAccount(USER, PASSWORD, "/"));
        server.setCommandHandler(CommandNames.REST, new RestHandler());
        server.setCommandHandler(CommandNames.RETR, new RetrFromOffsetHandler());
        server.start();
        return server;
    }

    /** REST keeps the offset for the next RETR. */
    static class RestHandler extends AbstractFakeCommandHandler {
        @Override
        protected void handle(Command command, Session session) {
            verifyLoggedIn(session);
            session.setAttribute(RESTART, Integer.valueOf(command.getRequiredParameter(0)));
            sendReply(session, 350, "rest");
        }
    }

    /** RETR that sends the file from the offset a REST before it gave. */
    static class RetrFromOffsetHandler extends AbstractFakeCommandHandler {
        @Override
        protected void handle(Command command, Session session) {
            verifyLoggedIn(session);
            String path = getRealPath(session, command.getRequiredParameter(0));
            FileSystemEntry entry = getFileSystem().getEntry(path);
            verifyFileSystemCondition(entry != null && !entry.isDirectory(), path, "filesystem.doesNotExist");
            Integer start = (Integer) session.getAttribute(RESTART);
            // The REST offset is cleared here, so it applies only to the very next RETR of the
            // session.
            session.removeAttribute(RESTART);
            byte[] bytes;
            try {
                bytes = ((FileEntry) entry).createInputStream().readAllBytes();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            int from = start == null ? 0 : Math.min(start, bytes.length);
            sendReply(session, 150);
            session.openDataConnection();
            session.sendData(Arrays.copyOfRange(bytes, from, bytes.length), bytes.length - from);
            session.closeDataConnection();
            sendReply(session, 226);
        }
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
