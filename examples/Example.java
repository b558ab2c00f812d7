/*
 * Drives the example project through Modelbase against a running service, printing each result.
 * Run, after the build and with the stand-in started: java -cp target/classes examples/Example.java
 */
import com.teltedor.csw.modelbase.Modelbase;
import java.util.List;

public class Example {
    public static void main(String[] args) {
        String project = "stubs/example.properties";
        // Init and Connect must succeed before any request; ModelbaseTest makes the same two calls
        // before every test.
        Modelbase modelbase = new Modelbase();
        System.out.println("Init: " + modelbase.Init());
        System.out.println("Connect: " + modelbase.Connect());
        System.out.println("Readable names: " + modelbase.GetReadableNames(project));
        System.out.println("Writable names: " + modelbase.GetWritableNames(project));
        System.out.println("Start: " + modelbase.Start(project));
        List<String> keys = List.of("speed", "altitude");
        // Keys and values pair by position, so speed gets 12.5 and altitude 300.0.
        System.out.println("SetValues " + keys + " to [12.5, 300.0]: " + modelbase.SetValues(keys, List.of(12.5, 300.0)));
        System.out.println("Step 10: " + modelbase.Step(10));
        System.out.println("GetValues " + keys + ": " + modelbase.GetValues(keys));
        // pressure is not among the project's readable names; ModelbaseTest shows such a GetValue
        // gives null.
        System.out.println("GetValue pressure, a name the project lacks: " + modelbase.GetValue("pressure"));
        System.out.println("GetLastErrorCode: " + modelbase.GetLastErrorCode());
        System.out.println("Pause: " + modelbase.Pause());
        System.out.println("Continue: " + modelbase.Continue());
        System.out.println("Stop: " + modelbase.Stop());
    }
}
