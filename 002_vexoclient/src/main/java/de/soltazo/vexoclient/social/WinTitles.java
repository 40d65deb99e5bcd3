/*
 * Lists the visible, titled top-level windows together with the lower-case executable name of each
 * window's owning process, using JNA bindings to user32 and kernel32. available checks once,
 * through the Probe holder, that the system is Windows and that the native calls load. windows
 * then enumerates on every call and builds a fresh list. The only static state written is error.
 */
package de.soltazo.vexoclient.social;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Titles of the visible top-level windows on Windows (through JNA, which
 * ships with the game), with the file name of the owning program.
 * Called from the music thread, so it keeps no shared mutable state.
 */
final class WinTitles {

    /** Why the window list is unavailable; "" while it works. */
    static volatile String error = "";

    /** One window: lower-case program file name (e.g. "spotify.exe", "" if unknown) and raw title. */
    record Win(String exe, String title) {}

    private WinTitles() {}

    /** Checked once, on first use (holder class = thread-safe lazy init). */
    private static final class Probe {
        static final boolean OK = probe();
    }

    static boolean available() {
        return Probe.OK;
    }

    private static boolean probe() {
        // Any os.name containing win passes; when the property is missing, the empty default fails
        // the check.
        if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) {
            error = "nur unter Windows";
            return false;
        }
        try {
            // Loads user32/kernel32; fails here if JNA or the native access is missing.
            User32.INSTANCE.GetForegroundWindow();
            Kernel32.INSTANCE.GetCurrentProcessId();
            return true;
        } catch (RuntimeException | LinkageError e) {
            error = e.toString();
            return false;
        }
    }

    /** Snapshot of the visible windows that have a title; empty if unavailable or on failure. */
    static List<Win> windows() {
        List<Win> out = new ArrayList<>();
        if (!available()) return out;
        // Local to this call, so each process is opened only once per snapshot even if it owns
        // many windows, and no cache is shared between threads.
        Map<Integer, String> exes = new HashMap<>();
        try {
            // Returning true from the callback continues the enumeration with the next window.
            User32.INSTANCE.EnumWindows((hwnd, data) -> {
                if (!User32.INSTANCE.IsWindowVisible(hwnd)) return true;
                int len = User32.INSTANCE.GetWindowTextLength(hwnd);
                if (len <= 0) return true;
                // One extra char for the terminating null. n is the number of chars actually
                // copied, so only that many become the title.
                char[] buf = new char[len + 1];
                int n = User32.INSTANCE.GetWindowText(hwnd, buf, buf.length);
                if (n <= 0) return true;
                IntByReference pid = new IntByReference();
                User32.INSTANCE.GetWindowThreadProcessId(hwnd, pid);
                out.add(new Win(exes.computeIfAbsent(pid.getValue(), WinTitles::exe), new String(buf, 0, n)));
                return true;
            }, null);
        } catch (RuntimeException | LinkageError e) {
            // Any failure during enumeration discards the windows gathered so far.
            return List.of();
        }
        return out;
    }

    /** Lower-case file name of the process, "" when it cannot be read (e.g. a protected process). */
    private static String exe(int pid) {
        WinNT.HANDLE h = Kernel32.INSTANCE.OpenProcess(WinNT.PROCESS_QUERY_LIMITED_INFORMATION, false, pid);
        if (h == null) return "";
        try {
            String path = Kernel32Util.QueryFullProcessImageName(h, 0);
            // Keeps the part after the last backslash, so a path ending in \Apps\App.exe gives
            // app.exe. With no backslash, lastIndexOf returns -1 and the whole path is kept.
            return path.substring(path.lastIndexOf('\\') + 1).toLowerCase(Locale.ROOT);
        } catch (RuntimeException e) {
            return "";
        } finally {
            // Runs on the error path too, so every handle opened above is closed.
            Kernel32.INSTANCE.CloseHandle(h);
        }
    }
}
