package ch.insel.pacsol.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Runs the harness as the README's exec:exec does: its own java with the rowset export, in the
 * project folder (./pacsol_test.mv.db, /home/sampleuser/test_archive), against Orthanc with the
 * test data copied to /home/testuser/dcml/.
 */
class HarnessTest {

    private static String run(long seconds, String... command) throws Exception {
        Path log = Files.createTempFile("harness", ".out");
        Process process = new ProcessBuilder(command).redirectOutput(log.toFile())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        boolean ended = process.waitFor(seconds, TimeUnit.SECONDS);
        process.destroyForcibly();
        String out = Files.readString(log);
        Files.delete(log);
        assertTrue(ended, "still running: " + out);
        assertEquals(0, process.exitValue(), out);
        return out;
    }

    @Test
    void everyStepOfTheThreeTestsIsOk() throws Exception {
        // starts Orthanc if it is not up (it stays up), loads and copies the test data
        run(120, "orthanc/start.sh");

        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String out = run(300, java, "--add-exports", "java.sql.rowset/com.sun.rowset=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Main.class.getName());

        List<String> lines = Arrays.asList(out.split("\\R"));
        List<String> steps = lines.stream().filter(l -> l.contains("\t")).collect(Collectors.toList());
        assertEquals(4 + 9 + 9, steps.size(), out);
        for (String step : steps) {
            assertTrue(step.trim().endsWith("\tok"), out);
        }
        List<String> results = lines.stream().filter(l -> l.endsWith("Test ok") || l.contains("failed"))
                .collect(Collectors.toList());
        assertEquals(List.of("FileTest ok", "DbTest ok", "DcmTest ok"), results, out);
    }
}
