package com.veldatro.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs the game under Robolectric (its host here) and plays Unity's
 * part in {@link GameExample}.
 */
public class Example {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
