/*
 * A stand-in for the remote simulation service that Modelbase drives. The real service is a whole
 * host program that can't be had here; this one speaks the same protocol and does the work plainly.
 * A project is a properties file whose "readable" and "writable" keys list names, comma-separated;
 * values live in one map that all connections share.
 *
 * Run: java stubs/SimulationService.java [port]   (listens on 127.0.0.1, port 10011 by default)
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SimulationService {
    // Nonzero statuses: a file that can't be read, a name the project doesn't allow, a state that
    // doesn't allow the request.
    static final int CANNOT_READ = 1, UNKNOWN_NAME = 2, NOT_ALLOWED = 3;

    static Properties project; // the started project, null when none is
    static boolean paused;
    static final Map<String, Double> values = new HashMap<>();
    static volatile int lastError; // the last nonzero status answered, 0 before any

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10011;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Simulation stand-in listening on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            byte[] header = new byte[3];
            while (true) {
                in.readFully(header);
                if (!"VCR".equals(new String(header))) {
                    return;
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(reply);
                int status = handle(readInt(in), in, out);
                if (status != 0) {
                    lastError = status;
                }
                writeInt(out, status);
                socket.getOutputStream().write(reply.toByteArray());
            }
        } catch (IOException e) {
            // the caller closed the connection or sent what this service doesn't know
        }
    }

    /** Reads the request's arguments, writes the reply before the status, and returns the status. */
    static synchronized int handle(int code, DataInputStream in, DataOutputStream out) throws IOException {
        switch (code) {
            case 1006: // Check
                return 0;
            case 1001: // Start
                return start(readString(in), null);
            case 1021: // StartEx
                return start(readString(in), readString(in));
            case 1002: // Pause
                if (project == null || paused) return NOT_ALLOWED;
                paused = true;
                return 0;
            case 1003: // Continue
                if (project == null || !paused) return NOT_ALLOWED;
                paused = false;
                return 0;
            case 1004: // Step
                return readInt(in) > 0 && project != null ? 0 : NOT_ALLOWED;
            case 1005: // Stop
                if (project == null) return NOT_ALLOWED;
                project = null;
                return 0;
            case 1011: { // GetStates
                List<String> keys = readStrings(in, readInt(in));
                if (!names(project, "readable").containsAll(keys)) {
                    writeInt(out, 0);
                    return UNKNOWN_NAME;
                }
                writeInt(out, keys.size());
                for (String key : keys) {
                    out.writeLong(Long.reverseBytes(Double.doubleToLongBits(values.getOrDefault(key, 0.0))));
                }
                return 0;
            }
            case 1012: { // SetStates
                List<String> keys = readStrings(in, readInt(in));
                List<Double> given = new ArrayList<>();
                for (int i = 0; i < keys.size(); i++) {
                    given.add(readDouble(in));
                }
                return setStates(keys, given);
            }
            case 1019: { // SetStatesV: key, a count of 1, the value
                List<String> keys = List.of(readString(in));
                readInt(in);
                return setStates(keys, List.of(readDouble(in)));
            }
            case 1013: { // ClearStates
                List<String> keys = readStrings(in, readInt(in));
                if (!names(project, "writable").containsAll(keys)) return UNKNOWN_NAME;
                values.keySet().removeAll(keys);
                return 0;
            }
            case 1014: // GetRNames
            case 1015: { // GetWNames
                Properties file = load(readString(in));
                List<String> found = names(file, code == 1014 ? "readable" : "writable");
                writeInt(out, found.size());
                for (String name : found) {
                    writeInt(out, name.getBytes().length);
                    out.write(name.getBytes());
                }
                return file == null ? CANNOT_READ : 0;
            }
            case 1018: // GetErrorCode
                writeInt(out, lastError);
                return 0;
            default:
                throw new IOException("unknown function code " + code);
        }
    }

    static int start(String projectPath, String oscPath) {
        Properties file = load(projectPath);
        if (file == null || oscPath != null && load(oscPath) == null) return CANNOT_READ;
        project = file;
        paused = false;
        return 0;
    }

    static int setStates(List<String> keys, List<Double> given) {
        if (!names(project, "writable").containsAll(keys)) return UNKNOWN_NAME;
        for (int i = 0; i < keys.size(); i++) {
            values.put(keys.get(i), given.get(i));
        }
        return 0;
    }

    static Properties load(String path) {
        Properties file = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(path))) {
            file.load(reader);
            return file;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    static List<String> names(Properties file, String key) {
        if (file == null || file.getProperty(key, "").isBlank()) return List.of();
        return Arrays.asList(file.getProperty(key).trim().split("\\s*,\\s*"));
    }

    static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    static double readDouble(DataInputStream in) throws IOException {
        return Double.longBitsToDouble(Long.reverseBytes(in.readLong()));
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[readInt(in)];
        in.readFully(bytes);
        return new String(bytes);
    }

    static List<String> readStrings(DataInputStream in, int count) throws IOException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            strings.add(readString(in));
        }
        return strings;
    }

    static void writeInt(DataOutputStream out, int value) throws IOException {
        out.writeInt(Integer.reverseBytes(value));
    }
}
