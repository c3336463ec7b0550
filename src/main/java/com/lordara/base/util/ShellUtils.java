/*
 * Runs one command in a new sh or su shell by writing the command, then exit, to the shell's
 * standard input. It then waits for the shell's exit status.
 */
package com.lordara.base.util;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 执行 shell 命令
 */
public class ShellUtils {

    public static CommandResult execCommand(String command, boolean isRoot) {
        CommandResult result = new CommandResult();
        try {
            java.lang.Process process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The trailing exit makes the shell end after the command, so waitFor can return.
            os.write((command + "\nexit\n").getBytes());
            os.flush();
            // Blocks until the shell exits. When exec itself fails, for example with no su binary
            // present, the catch sets -1.
            result.result = process.waitFor();
        } catch (IOException | InterruptedException e) {
            result.result = -1;
        }
        return result;
    }

    public static class CommandResult {
        /** exit status; -1 when the shell could not run */
        public int result = -1;
    }
}
