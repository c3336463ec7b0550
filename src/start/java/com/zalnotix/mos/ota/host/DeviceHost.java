/*
 * Plays the device around the app inside Robolectric. exec turns one script command into a change
 * of system state, then calls pump. pump repeatedly idles the main looper and does by hand what
 * the system would do for the requests the app queued: it creates and starts services, destroys
 * stopped ones, launches activities and tears down finishing ones, until a whole pass changes
 * nothing. The services map and the activities list are the host's own record of what runs.
 * broadcastsSeen and toastsSeen are cursors into Robolectric's recorded lists, so reportOutgoing
 * prints each new broadcast or toast once.
 */
package com.zalnotix.mos.ota.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.lordara.base.version.VService;
import com.lordara.ota.bean.DownloadInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device around the app under Robolectric: it runs the activities and services the app
 * starts, sends the system's broadcasts, sets properties, network and battery, hands keys and
 * clicks to the front window, and prints what the app sends out.
 */
public class DeviceHost {

    private final PrintStream out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Back stack of running activities, bottom first; the last entry is the one frontActivity
     * returns and the one that is paused when another launches.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Running services by class name, in start order. An entry lives from onCreate to onDestroy.
     * VService is entered in the constructor, so runService reuses that instance instead of
     * building a second one.
     */
    private final Map<String, Service> services = new LinkedHashMap<>();
    /**
     * Number of recorded broadcast intents already handled. battery and send move it past their
     * own broadcasts, so reportOutgoing prints only what the app sends.
     */
    private int broadcastsSeen;
    private int toastsSeen;
    /**
     * Shared by all services and increased before each onStartCommand, so the first start id is 1.
     */
    private int startId;

    public DeviceHost(PrintStream out) {
        this.out = out;
        // VService lives in its own process; binding to it reaches its binder.
        VService vservice = Robolectric.buildService(VService.class).create().get();
        services.put(VService.class.getName(), vservice);
        // A bindService call for VService's component then receives this instance's binder.
        shadowApp.setComponentNameAndServiceForBindService(
                new ComponentName(app, VService.class), vservice.onBind(new Intent()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a TV has no touch screen: the remote's keys move the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // Starts with no network and a full battery that is not charging. The fields are already
        // set here, so battery's own broadcast is counted as seen and never printed.
        network(false);
        battery(100, false);
    }

    public Application app() {
        return app;
    }

    /** Runs one command line; false after "quit". */
    public boolean exec(String line) throws Exception {
        // Trims the line and splits it on runs of whitespace. An empty line gives one empty word,
        // and "# note" gives "#" as its first word, so both are skipped without echo or pump.
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return true;
        }
        out.println("> " + line.trim());
        switch (words[0]) {
            case "prop":
                // "prop NAME" with no value overrides the property with an empty string.
                ShadowSystemProperties.override(words[1], words.length > 2 ? words[2] : "");
                break;
            case "net":
                // Any word other than "on" turns the network off. The state is set before the
                // broadcast, so receivers that query ConnectivityManager see the new state.
                network("on".equals(words[1]));
                send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "battery":
                // Example: "battery 30 charging" gives level 30 of scale 100 with charging status.
                // A level that is not a number throws NumberFormatException out of exec.
                battery(Integer.parseInt(words[1]), words.length > 2 && "charging".equals(words[2]));
                break;
            case "broadcast":
                // The words after the action become extras or data, as intent() parses them.
                send(intent(new Intent(words[1]), words, 2));
                break;
            case "start":
                start(words);
                break;
            case "key":
                for (int i = 1; i < words.length; i++) {
                    key(words[i]);
                }
                break;
            case "click":
                click(words[1]);
                break;
            case "wait":
                waitSeconds(Double.parseDouble(words[1]));
                break;
            case "screen":
                out.print(screen());
                break;
            case "shot":
                shot(new File(words[1]));
                break;
            case "example":
                CallerExample.run(this, words, out);
                break;
            case "quit":
                // Returns before pump, so anything still queued is not run.
                return false;
            default:
                out.println("unknown command: " + words[0]);
        }
        // Every other command, an unknown one included, ends with a pump, so the app's reactions
        // are printed before the next line is read.
        pump();
        return true;
    }

    public void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Ethernet follows the switch. Wi-Fi is always reported disconnected, and the active
        // network is null when off, so a check on getActiveNetworkInfo sees no connection.
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ethernet);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(on ? ethernet : null);
    }

    public void battery(int level, boolean charging) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                : BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        // Sent sticky, so a later registerReceiver for this action still returns the last level
        // and status.
        app.sendStickyBroadcast(intent);
        // Moves the cursor to the end of the recorded list so the host's own battery change is not
        // printed as outgoing.
        broadcastsSeen = shadowApp.getBroadcastIntents().size();
    }

    /**
     * Sends a system broadcast to the app's receivers. Robolectric registers manifest receivers by
     * action alone, so one that carries data reaches them as the manifest's filters match it.
     */
    public void send(Intent intent) throws ReflectiveOperationException {
        app.sendBroadcast(intent);
        broadcastsSeen = shadowApp.getBroadcastIntents().size();
        // Only intents with a data URI get this second delivery. Each receiver the package manager
        // matches is created fresh through its no-argument constructor and called directly on this
        // thread. This requires every such receiver class to have a public no-argument
        // constructor.
        if (intent.getData() != null) {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
                        .getDeclaredConstructor().newInstance();
                receiver.onReceive(app, intent);
            }
        }
    }

    private void start(String[] words) throws Exception {
        // A name without a dot is taken as relative to the app's package: "start MainActivity"
        // becomes the package name plus ".MainActivity". A name with a dot is used as a full class
        // name.
        String name = words[1].contains(".") ? words[1] : app.getPackageName() + "." + words[1];
        Class<?> type = Class.forName(name);
        Intent intent = intent(new Intent(app, type), words, 2);
        // Activities need NEW_TASK because they are started from the application context. Any
        // other class is started as a service. Both calls only queue the request, and the pump
        // after the command runs it.
        if (Activity.class.isAssignableFrom(type)) {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            app.startService(intent);
        }
    }

    /** KEY=VALUE extras: true/false as booleans, whole numbers as ints, *.json as a DownloadInfo. */
    private Intent intent(Intent intent, String[] words, int from) throws IOException {
        for (int i = from; i < words.length; i++) {
            // Each word must contain '='. Without it, eq is -1 and substring throws
            // StringIndexOutOfBoundsException.
            int eq = words[i].indexOf('=');
            String key = words[i].substring(0, eq);
            String value = words[i].substring(eq + 1);
            // The order of the tests decides the type. "data" always sets the URI. Then "true" or
            // "false" becomes a boolean, a number becomes an int, a .json path becomes a
            // DownloadInfo, and anything else becomes a string.
            if (key.equals("data")) {
                intent.setData(Uri.parse(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d{1,9}")) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (value.endsWith(".json")) {
                // The path is resolved against the working directory and read as UTF-8; a missing
                // file throws IOException out of exec.
                String json = new String(Files.readAllBytes(new File(value).toPath()), StandardCharsets.UTF_8);
                intent.putExtra(key, new Gson().fromJson(json, DownloadInfo.class));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    public void key(String name) {
        // A single digit maps to KEYCODE_0 plus that digit, so "5" gives KEYCODE_5. Other names
        // get "KEYCODE_" prepended unless they already have it, so "DPAD_UP" and "KEYCODE_DPAD_UP"
        // give the same code. An unknown name yields KEYCODE_UNKNOWN.
        int code = name.matches("\\d") ? KeyEvent.KEYCODE_0 + Integer.parseInt(name)
                : KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
        // The key goes to the topmost shown window, which may be a dialog or an overlay rather
        // than an activity.
        View root = front();
        if (root == null) {
            out.println("no window for key " + name);
            return;
        }
        boolean handled = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // Both the down and the up event are always dispatched; the key counts as handled if
        // either was consumed.
        handled |= root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        int direction = direction(code);
        View focused = root.findFocus();
        // Focus moves here only if no view consumed the key, the key is a d-pad arrow and some
        // view has focus. The move goes to the nearest focusable in that direction. Other
        // unhandled keys have no further effect.
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus();
            }
        }
        pump();
    }

    /**
     * Returns 0 for every key that is not a d-pad arrow; key() treats 0 as "no focus move".
     */
    private static int direction(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            default:
                return 0;
        }
    }

    /** Clicks a shown view by its id name, the app's or the platform's (button1 of an alert). */
    public void click(String idName) {
        // getIdentifier returns 0 for an unknown name, so the lookup falls back to the platform's
        // ids. Example: "button1" is not in the app, so the platform's button1 is used, which is
        // an alert dialog's positive button.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        id = id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android");
        View view = null;
        // windows() lists bottom first and each shown match overwrites the previous one, so the
        // view in the topmost window wins.
        for (View root : windows()) {
            View found = id == 0 ? null : root.findViewById(id);
            view = found != null && found.isShown() ? found : view;
        }
        if (view == null) {
            out.println("no view " + idName + " on screen");
        } else {
            view.performClick();
        }
        pump();
    }

    /**
     * Lets the clock run: the main looper with its delayed messages, and real time for threads, at
     * half the main looper's pace so that long timers do not take as long.
     */
    public void waitSeconds(double seconds) throws InterruptedException {
        // Works in steps of 0.1 s, and fractions round up: "wait 2" runs 20 steps, which is 1 s of
        // real sleep and 2 s of looper time, and 0.25 runs 3 steps. Each step pumps, so starts
        // triggered by timers are handled as they fall due.
        for (long step = 0; step < seconds * 10; step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pump();
        }
    }

    /** Runs what the app asked the system for until nothing is left to do. */
    public void pump() {
        boolean busy = true;
        while (busy) {
            busy = false;
            // Idling first runs posted and due messages, which can queue new service or activity
            // starts for this same pass.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                runService(intent);
                busy = true;
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                // Only a service that was still running counts as a change.
                busy |= stopService(intent.getComponent().getClassName());
            }
            // The keys are copied because stopService removes entries while the loop runs. Removal
            // also keeps a self-stopped service from being destroyed twice.
            for (String name : new ArrayList<>(services.keySet())) {
                if (shadowOf(services.get(name)).isStoppedBySelf()) {
                    busy |= stopService(name);
                }
            }
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                launch(intent);
                busy = true;
            }
            // Copied for the same reason. A finishing activity is taken through pause, stop and
            // destroy. If it was on top, the activity below is restarted, resumed and made visible
            // again, undoing what launch did to it.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    boolean top = controller == activities.get(activities.size() - 1);
                    controller.pause().stop().destroy();
                    activities.remove(controller);
                    if (top && !activities.isEmpty()) {
                        ActivityController<? extends Activity> below = activities.get(activities.size() - 1);
                        below.restart().resume();
                        show(below.get(), true);
                    }
                    busy = true;
                }
            }
            // Runs on every pass, so output appears in the order the app produced it.
            reportOutgoing();
        }
    }

    /**
     * Creates the service when needed and hands it the intent, with no message run in between, as
     * the system's create and start arrive together.
     */
    private void runService(Intent intent) {
        // The intent must name a component; the class name is both the map key and the class to
        // build.
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            try {
                // The controller is built without create(), and onCreate is called directly, so
                // create and start run back to back.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).get();
            } catch (ClassNotFoundException e) {
                out.println("[device] no service " + name);
                return;
            }
            services.put(name, service);
            service.onCreate();
        }
        out.println("[device] start " + service.getClass().getSimpleName());
        service.onStartCommand(intent, 0, ++startId);
    }

    private boolean stopService(String name) {
        // Returns whether a service was running, which tells pump whether anything changed; names
        // that are not running are ignored.
        Service service = services.remove(name);
        if (service != null) {
            out.println("[device] stop " + service.getClass().getSimpleName());
            service.onDestroy();
        }
        return service != null;
    }

    private void launch(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An intent that resolves to nothing, or to another package, is only printed and not
        // launched.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            out.println("[device] activity for another app: " + describe(intent));
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            if (!activities.isEmpty()) {
                ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
                // The current top is paused, stopped and hidden unless it is already finishing; a
                // finishing top is left for pump's teardown branch.
                if (!top.get().isFinishing()) {
                    top.pause().stop();
                    show(top.get(), false);
                }
            }
            out.println("[device] start " + type.getSimpleName());
            // setup() takes the new activity through create, start, resume and visible before it
            // joins the stack.
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            out.println("[device] no activity " + info.activityInfo.name);
        }
    }

    private void reportOutgoing() {
        List<Intent> sent = shadowApp.getBroadcastIntents();
        // Continues from the cursor, so each recorded broadcast is printed once, whether the app
        // or the host sent it.
        for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
            out.println("[device] broadcast " + describe(sent.get(broadcastsSeen)));
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            out.println("[device] toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }

    /** Shows or hides an activity's windows, its dialogs included, as the window manager does. */
    private void show(Activity activity, boolean visible) {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            Context context = view == null ? null : view.getContext();
            // Climbs the chain of base contexts until it reaches the activity or a context that is
            // not a wrapper. A window whose context wraps the activity belongs to it, and this is
            // how dialogs are found.
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity || view == activity.getWindow().getDecorView()) {
                // INVISIBLE keeps the layout but makes isShown false, so windows(), click and key
                // skip hidden windows.
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /** The shown windows, bottom first: activities, dialogs, overlays. */
    public List<View> windows() {
        List<View> views = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            // Only roots that are shown count, in the order WindowManagerGlobal lists them;
            // windows hidden by show() are left out.
            if (view != null && view.isShown()) {
                views.add(view);
            }
        }
        return views;
    }

    private View front() {
        List<View> views = windows();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    public Activity frontActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The visible texts and ids of every shown window, the focused view marked with "*". */
    public String screen() {
        StringBuilder text = new StringBuilder();
        for (View root : windows()) {
            text.append("[window ").append(root.getContext().getClass().getSimpleName()).append("]\n");
            texts(root, text);
        }
        return text.toString();
    }

    private void texts(View view, StringBuilder text) {
        // A view that is not VISIBLE hides its whole subtree, GONE and INVISIBLE alike.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids on views with resources get a name, and name() returns null when the
        // id has no resource entry.
        String id = view.getId() > 0 && view.getResources() != null ? name(view) : null;
        // A TextView with text prints "  id: text", with " *" added when focused; for example "
        // ok: OK *". Other views with an id print "  id (ClassName)". Views with neither print
        // nothing, but their children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(id == null ? "" : id + ": ").append(((TextView) view).getText())
                    .append(view.isFocused() ? " *" : "").append('\n');
        } else if (id != null) {
            text.append("  ").append(id).append(" (").append(view.getClass().getSimpleName()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), text);
            }
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A rendering of the shown windows, bottom to top, as PNG. */
    public void shot(File file) throws IOException {
        List<View> views = windows();
        // The sizes start at 1, so an empty screen still gives a valid 1x1 bitmap, since
        // createBitmap rejects a size of 0.
        int width = 1;
        int height = 1;
        for (View view : views) {
            width = Math.max(width, view.getWidth());
            height = Math.max(height, view.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Each window is drawn at the canvas origin, bottom to top, so a smaller window such as a
        // dialog lands at the top-left corner over the larger one.
        for (View view : views) {
            view.draw(canvas);
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("[device] shot " + file + " " + width + "x" + height);
    }
}
