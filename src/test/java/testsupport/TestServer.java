package testsupport;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the backend stand-in (stubs/server) once per test JVM, in a process of its own (the JDK's TLS
 * server does not run inside Robolectric's sandbox), and waits until it answers on :80 and :443 at the address that the
 * hosts file (surefire's argLine) gives the app's hosts, 127.0.0.1 unless changed there.
 * It writes the trust store that surefire's argLine names before the first HTTPS call.
 */
public final class TestServer {
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null) return;
        // a key and trust store left by an earlier run may not match: the server makes both anew
        new File("target/server-keys.jks").delete();
        new File("target/server-trust.jks").delete();
        String fastjson = new File(ClassLoader.getSystemClassLoader().loadClass(JSON.class.getName()).getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String host = InetAddress.getByName("region-one.clinic.example").getHostAddress();
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dserver.host=" + host, "-cp", "target/classes" + File.pathSeparator + fastjson, "server.FakeServer")
                .redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        long end = System.currentTimeMillis() + 60000;
        while (!(open(host, 80) && open(host, 443) && new File("target/server-trust.jks").exists())) {
            if (!process.isAlive() || System.currentTimeMillis() > end)
                throw new IllegalStateException("server stand-in did not start, see target/server.log");
            Thread.sleep(200);
        }
    }

    private static boolean open(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
