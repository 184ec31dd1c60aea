package com.prilarix.calrevio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManagerGlobal;
import android.widget.VideoView;
import android.media.MediaPlayer;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadow.api.Shadow;
import javax.imageio.ImageIO;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (there is no emulator). It launches the
 * manifest's launcher activity, then performs the steps given as arguments as a person would,
 * one argument a step:
 * <ul>
 * <li>{@code back}: the Back key;</li>
 * <li>{@code pick:image}, {@code pick:video[:<seconds>]}: what the gallery picks next when the app lets it choose;</li>
 * <li>{@code menu:<item id or title>}: picks a shown options-menu item;</li>
 * <li>{@code long:<view id or text>}: long-presses a view;</li>
 * <li>{@code scroll:<list id>}: flings the list to its end;</li>
 * <li>{@code refresh:<id>}: pulls that SwipeRefreshLayout (or the one inside that view) down;</li>
 * <li>{@code <field id>=<text>}: types text into a field;</li>
 * <li>anything else: taps the view with that id name, or the one with that text (a dialog button, a
 * popup-menu item; a text in a list row, not clickable itself, stands for its row).</li>
 * </ul>
 * After the launch and after each step it lets the app's own background work, callbacks and timers
 * run, starts the activities the app asked for, then prints the screen and writes a PNG to
 * target/screens (or -Dscreens=dir).
 * <p>
 * Run: {@code mvn -q test-compile exec:java -Dexec.mainClass=com.prilarix.calrevio.AppStart
 * -Dexec.args="btn_log_in et_email=a@b.co"}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppStart.DeviceCamera.class, AppStart.DeviceRecorder.class, AppStart.DeviceVideo.class,
        AppStart.ClipRetriever.class })
public class AppStart {

    /** Steps of 100 ms of the app's clock that each settle lets pass. */
    private static final int SETTLE_STEPS = 40;

    public static void main(String[] args) throws Exception {
        if (System.getProperty("app.jvm") != null) {
            System.exit(fork(args));
        }
        System.setProperty("app.steps", String.join("\n", args));
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * exec:java runs this in Maven's own JVM, where Robolectric's native graphics aborts the JVM at
     * random: run the start in a JVM of its own, as surefire runs the tests, with the pom's app.jvm
     * options, the class path it was given and the app.* and screens properties.
     */
    private static int fork(String[] args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.addAll(Arrays.asList(System.getProperty("app.jvm").trim().split("\\s+")));
        for (String name : System.getProperties().stringPropertyNames()) {
            if ((name.startsWith("app.") && !name.equals("app.jvm")) || name.equals("screens")) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        StringBuilder classpath = new StringBuilder();
        for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
            classpath.append(classpath.length() == 0 ? "" : File.pathSeparator).append(new File(url.toURI()));
        }
        command.addAll(Arrays.asList("-classpath", classpath.toString(), AppStart.class.getName()));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    /** The back stack, top first; only the top one is resumed. */
    private final Deque<Screen> stack = new ArrayDeque<>();
    /** Messages that came and went while the app ran (toasts, snackbars). */
    private final List<String> events = new ArrayList<>();
    private String lastToast;

    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;

        Activity activity() {
            return controller.get();
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceCameras();
        addressBook(System.getProperty("app.contacts", ""));
        knowMediaDurations(app);
        // Native graphics sets up its JNI class references on the first decode from a file
        // descriptor, which aborts the JVM at random when two of the app's background threads (AQuery
        // thumbnails) do that at once: do it here first.
        File png = File.createTempFile("warm-up", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (java.io.FileInputStream in = new java.io.FileInputStream(png)) {
            android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        png.delete();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        show(0, "launch");
        int n = 0;
        for (String step : System.getProperty("app.steps", "").split("\n")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            n++;
            perform(step.trim());
            settle();
            show(n, step.trim());
        }
    }

    private Activity top() {
        return stack.peek().activity();
    }

    // ---- the app's activities -------------------------------------------------------------

    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            events.add(answerOtherApp(stack.peek().controller, intent, requestCode, galleryChoice));
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            boolean first = true;
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> old = stack.pop().controller;
                if (first) {
                    old.pause().stop();
                }
                old.destroy();
                first = false;
            }
        } else if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.controller = Robolectric.buildActivity(type, intent);
        stack.push(screen);
        screen.controller.setup();
    }

    /** Starts what the app asked for and closes what it finished, until nothing changes. */
    private boolean navigate() throws ClassNotFoundException {
        boolean changed = stack.isEmpty() && startFromTheApplication();
        while (!stack.isEmpty()) {
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode);
                changed = true;
            } else if (top().isFinishing()) {
                Screen done = stack.pop();
                done.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    if (done.requestCode >= 0) {
                        shadowOf(top()).receiveResult(done.intent,
                                shadowOf(done.activity()).getResultCode(),
                                shadowOf(done.activity()).getResultIntent());
                    }
                    stack.peek().controller.restart().resume();
                }
                changed = true;
            } else {
                break;
            }
        }
        return changed;
    }

    /** Lets the app's looper, timers and background threads run for a while. */
    private void settle() throws Exception {
        for (int i = 0; i < SETTLE_STEPS && (!stack.isEmpty() || appIsRunning()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            navigate();
            if (!stack.isEmpty()) fetchWebPages(top().getWindow().getDecorView());
            makeSurfaces();
            noteMessages();
        }
    }

    private void noteMessages() {
        events.addAll(mediaPlayerNews());
        if (ShadowToast.getLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals(lastToast)) {
            lastToast = ShadowToast.getTextOfLatestToast();
            events.add("toast: " + lastToast);
        }
        if (stack.isEmpty()) {
            return;
        }
        for (View view : all(top().getWindow().getDecorView())) {
            if ("snackMessage".equals(idName(view)) && view.isShown()) {
                String text = "snackbar: " + ((TextView) view).getText();
                if (!events.contains(text)) {
                    events.add(text);
                }
            }
        }
    }

    // ---- a person's steps -------------------------------------------------------------------

    private void perform(String step) throws Exception {
        if (step.startsWith("pick:")) { galleryChoice = step.substring(5); return; }
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (step.startsWith("menu:")) {
            String item = step.substring(5);
            android.view.Menu menu = shadowOf(top()).getOptionsMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                android.view.MenuItem candidate = menu.getItem(i);
                if (candidate.isVisible() && (item.equals(String.valueOf(candidate.getTitle()))
                        || candidate.getItemId() == RuntimeEnvironment.getApplication().getResources().getIdentifier(
                                item, "id", RuntimeEnvironment.getApplication().getPackageName()))) {
                    top().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, candidate);
                    return;
                }
            }
            throw new AssertionError("no menu item shown is " + item);
        } else if (step.startsWith("scroll:")) {
            android.widget.AbsListView list = inside(find(step.substring(7)), android.widget.AbsListView.class);
            list.smoothScrollToPosition(list.getCount() - 1);
        } else if (step.startsWith("refresh:")) {
            android.support.v4.widget.SwipeRefreshLayout swipe =
                    inside(find(step.substring(8)), android.support.v4.widget.SwipeRefreshLayout.class);
            if (!swipe.isEnabled() || swipe.canChildScrollUp()) {
                throw new AssertionError("that list can't be pulled now");
            }
            // What a finished pull does: shows the spinner and tells the refresh listener (whose
            // call waits on an animation that nothing draws here).
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class
                    .getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } else if (step.startsWith("push:")) {
            deliverPush(RuntimeEnvironment.getApplication(), step.substring(5));
        } else if (step.equals("notification") || notificationInsteadOfView(step)) {
            openNotification(RuntimeEnvironment.getApplication(), step.equals("notification") ? null : step);
        } else if (step.startsWith("wait:")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(step.substring(5)) * 1000)));
        } else if (step.startsWith("touch:")) {
            touch(find(step.split(":")[1]), step.split(":").length > 2 ? Double.parseDouble(step.split(":")[2]) : 0);
        } else if (step.startsWith("long:")) {
            find(step.substring(5)).performLongClick();
        } else if (step.contains("=")) {
            View field = find(step.substring(0, step.indexOf('=')));
            ((EditText) field).setText(step.substring(step.indexOf('=') + 1));
        } else {
            View view = find(step);
            if (!view.performClick() && view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
        }
    }

    /** A shown view with that id name or text, in an open popup (menu) first, then in the open dialog, then in the screen. */
    private View find(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> roots = new ArrayList<>(popups());
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            for (View view : all(root)) {
                if (view.isShown() && name.equals(idName(view))) {
                    return view;
                }
                if (view.isShown() && view instanceof TextView
                        && name.equals(String.valueOf(((TextView) view).getText()))) {
                    return view.isClickable() ? view : rowOf(view);
                }
            }
        }
        throw new AssertionError("nothing shown is called " + name);
    }

    /** The view itself, or the first view of that type inside it. */
    private static <T extends View> T inside(View view, Class<T> type) {
        for (View v : all(view)) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + idName(view));
    }

    /** A text inside a list row, not clickable itself, stands for the row. */
    private View rowOf(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView && !v.isClickable()) {
                return v;
            }
        }
        return view;
    }

    // ---- the screen -------------------------------------------------------------------------

    private void show(int n, String step) throws Exception {
        StringBuilder out = new StringBuilder("\n=== step " + n + ": " + step + "\n");
        describeShade(RuntimeEnvironment.getApplication(), out);
        if (stack.isEmpty()) {
            out.append("(the app closed)\n");
            System.out.print(out);
            return;
        }
        out.append("activity: ").append(top().getClass().getName()).append('\n');
        describe(top().getWindow().getDecorView(), "  ", out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), "  ", out);
        }
        for (View popup : popups()) {
            out.append("popup:\n");
            describe(popup, "  ", out);
        }
        for (String event : events) {
            out.append(event).append('\n');
        }
        events.clear();
        System.out.print(out);
        screenshot(n, dialog != null && dialog.isShowing() ? dialog : null);
    }

    private void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        boolean interesting = id != null || view instanceof TextView;
        String childIndent = indent;
        if (interesting) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (view instanceof WebView) out.append(pageText((WebView) view));
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text.length() > 0) {
                    out.append(" \"").append(text).append('"');
                }
                CharSequence error = ((TextView) view).getError();
                if (error != null) {
                    out.append(" [error: ").append(error).append(']');
                }
            }
            out.append('\n');
            childIndent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), childIndent, out);
            }
        }
    }

    private void screenshot(int n, Dialog dialog) throws Exception {
        View root = top().getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, "step-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** The shown popup windows (popup menus, drop-downs): their rows are tapped like a list's. */
    private static List<View> popups() {
        List<View> popups = new ArrayList<>();
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getClass().getName().startsWith(android.widget.PopupWindow.class.getName()) && root.isShown()) {
                popups.add(root);
            }
        }
        return popups;
    }

    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- the host's part: the device's gallery and camera apps --------------------------------

    /** What the gallery gives when a pick allows images and videos alike: the last pick: step. */
    private String galleryChoice = "image";

    /**
     * Answers a request the app made of another app (an intent with no component) as the device's
     * gallery or camera app would: a gallery pick (ACTION_PICK, ACTION_GET_CONTENT) with a new
     * picture or video put in the media store, a capture (ACTION_IMAGE_CAPTURE, ACTION_VIDEO_CAPTURE)
     * with a new file written to EXTRA_OUTPUT (or, without it, a thumbnail / a new media store entry).
     * The media store is Robolectric's (authority {@code media}, a real provider whose entries give
     * their file in {@code _data}).
     * The asker is paused and stopped meanwhile and gets RESULT_OK before it resumes. Requests that
     * want no result, or that no such app takes, are only noted.
     *
     * @param choice for a pick that allows images and videos alike: {@code image} or
     *               {@code video[:<seconds>]} (a video lasts 5 s unless told)
     * @return what happened, for the screen's log
     */
    public static String answerOtherApp(ActivityController<? extends Activity> asker, Intent request,
                                        int requestCode, String choice) {
        String action = String.valueOf(request.getAction());
        boolean pick = action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT);
        boolean capture = action.equals(MediaStore.ACTION_IMAGE_CAPTURE)
                || action.equals(MediaStore.ACTION_VIDEO_CAPTURE);
        String kind = pick ? kindOf(request, choice) : !action.equals(MediaStore.ACTION_VIDEO_CAPTURE) ? "image"
                : choice.startsWith("video") ? choice : "video";
        if (requestCode < 0 || !(pick || capture) || kind == null) {
            return "(asked another app: " + request + ")";
        }
        if (!kind.startsWith("video:") && kind.startsWith("video")) {
            kind = "video:5";
        }
        asker.pause().stop();
        Intent data = new Intent();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            if (capture && output != null) {
                writeMedia(asker.get(), output, kind);
                data.setData(output);
            } else if (capture && kind.equals("image")) {
                data.putExtra("data", Bitmap.createScaledBitmap(picture(), 80, 80, true));
            } else {
                data.setData(addToGallery(asker.get(), kind));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        asker.restart();
        shadowOf(asker.get()).receiveResult(request, Activity.RESULT_OK, data);
        asker.resume();
        return "(the " + (pick ? "gallery" : "camera app") + " answered " + action + " with "
                + (data.getData() != null ? data.getData() : "a thumbnail") + ")";
    }

    /** image, video:<seconds>, or null when the request asks for neither. */
    private static String kindOf(Intent request, String choice) {
        String type = request.getType();
        if (type == null && request.getData() != null) {
            type = request.getData().getPath().contains("/video/") ? "video/*"
                    : request.getData().getPath().contains("/images/") ? "image/*" : null;
        }
        boolean images = type == null || type.contains("image/") || type.startsWith("*/");
        boolean videos = type == null || type.contains("video/") || type.startsWith("*/");
        return images && videos ? choice : images ? "image" : videos ? (choice.startsWith("video") ? choice : "video") : null;
    }

    /** A new picture or video in the media store, made now; its content Uri. */
    public static Uri addToGallery(Context context, String kind) throws IOException {
        boolean video = kind.startsWith("video");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        Uri uri = context.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writeMedia(context, uri, kind);
        return uri;
    }

    /** Writes a JPEG picture, or for {@code video:<seconds>} an MP4 video that long, to the Uri. */
    public static void writeMedia(Context context, Uri uri, String kind) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = kind.startsWith("video:")
                ? mp4(jpeg.toByteArray(), 320, 240, Integer.parseInt(kind.substring(6)) * 1000)
                : jpeg.toByteArray();
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            ContentValues size = new ContentValues();
            size.put(MediaStore.MediaColumns.SIZE, bytes.length);
            context.getContentResolver().update(uri, size, null, null);
        }
    }

    /** A 320x240 picture drawn now (a sky, a sun and a hill). */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.rgb(120, 180, 230));
        paint.setColor(Color.rgb(250, 210, 60));
        canvas.drawCircle(240, 70, 36, paint);
        paint.setColor(Color.rgb(70, 140, 70));
        canvas.drawOval(-80, 150, 400, 380, paint);
        return bitmap;
    }

    /**
     * An MP4 file (ISO base media) with one video track whose single motion-JPEG frame lasts the
     * whole duration: players read its length from the movie and track headers.
     */
    public static byte[] mp4(byte[] frame, int width, int height, int durationMs) {
        byte[] ftyp = box("ftyp", ascii("isom"), ints(0x200), ascii("isommp41"));
        int frameOffset = ftyp.length + 8;
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, durationMs, 0x10000), shorts(0x100, 0), new byte[8],
                matrix, new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, durationMs, 0, 0), shorts(0, 0, 0, 0), matrix,
                ints(width << 16, height << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 1000, durationMs), shorts(0x55c4, 0));
        byte[] hdlr = box("hdlr", ints(0, 0), ascii("vide"), new byte[12], ascii("VideoHandler\0"));
        byte[] jpegEntry = box("jpeg", new byte[6], shorts(1, 0, 0), new byte[12], shorts(width, height),
                ints(0x480000, 0x480000, 0), shorts(1), new byte[32], shorts(0x18, -1));
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), jpegEntry),
                box("stts", ints(0, 1, 1, durationMs)),
                box("stsc", ints(0, 1, 1, 1, 1)),
                box("stsz", ints(0, 0, 1, frame.length)),
                box("stco", ints(0, 1, frameOffset)));
        byte[] minf = box("minf", box("vmhd", ints(1), shorts(0, 0, 0, 0)),
                box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(ftyp);
        file.writeBytes(box("mdat", frame));
        file.writeBytes(moov);
        return file.toByteArray();
    }

    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.writeBytes(part);
        }
        ByteBuffer box = ByteBuffer.allocate(8 + body.size());
        box.putInt(8 + body.size()).put(ascii(type)).put(body.toByteArray());
        return box.array();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(2 * values.length);
        for (int value : values) {
            buffer.putShort((short) value);
        }
        return buffer.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    // ---- the host's part: the web engine ------------------------------------------------------

    /** The address each WebView last fetched, so a page is fetched once per load. */
    private static final Map<WebView, String> FETCHED = new WeakHashMap<>();

    /**
     * For each shown WebView under root that was asked to load a page it has not fetched yet: fetches
     * it (HTTP GET), puts the page in the WebView, and reports to the screen's WebViewClient as the
     * engine would (onPageStarted, then onReceivedError if it could not be fetched, then onPageFinished).
     */
    public static void fetchWebPages(View root) {
        for (View view : all(root)) {
            if (!(view instanceof WebView)) {
                continue;
            }
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url == null || url.equals(FETCHED.get(web))) {
                continue;
            }
            FETCHED.put(web, url);
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (client != null) {
                client.onPageStarted(web, url, null);
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    String page = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    web.loadDataWithBaseURL(url, page, "text/html", "UTF-8", url);
                }
            } catch (IOException e) {
                if (client != null) {
                    client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
                }
            }
            if (client != null) {
                client.onPageFinished(web, url);
            }
        }
    }

    /** The text of the page a WebView shows, tags left out, for the printed screen. */
    private static String pageText(WebView web) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        return page == null ? "" : " \"" + page.data.replaceAll("(?s)<head>.*</head>|<[^>]*>", " ")
                .replaceAll("\\s+", " ").trim() + "\"";
    }

    // ---- the host's part: push delivery and the notification shade ----------------------------

    /** The broadcast Parse's push service sends for a push with that data (see PushRouter). */
    public static void deliverPush(Context context, String json) {
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        intent.putExtra("com.parse.Data", json);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** The newest posted notification, or the newest whose title or text is that text; null if none. */
    public static Notification notification(Context context, String text) {
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : shadowOf(context.getSystemService(NotificationManager.class))
                .getActiveNotifications()) {
            if ((text == null || text.equals(textOf(posted.getNotification(), Notification.EXTRA_TITLE))
                    || text.equals(textOf(posted.getNotification(), Notification.EXTRA_TEXT)))
                    && (newest == null || posted.getPostTime() > newest.getPostTime()
                    || posted.getPostTime() == newest.getPostTime() && posted.getId() > newest.getId())) {
                newest = posted;
            }
        }
        return newest == null ? null : newest.getNotification();
    }

    /**
     * A person's tap on a notification in the shade: its own content intent is sent, and the shade
     * takes away a notification that cancels itself on a tap.
     */
    public static void openNotification(Context context, String text) throws Exception {
        Notification notification = notification(context, text);
        if (notification == null) {
            throw new AssertionError("no notification" + (text == null ? "" : " says " + text));
        }
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                if (posted.getNotification() == notification) {
                    manager.cancel(posted.getTag(), posted.getId());
                }
            }
        }
        notification.contentIntent.send();
    }

    /** The launcher's badge as the app last set it (ShortcutBadger's broadcast), or -1. */
    public static int launcherBadge(Context context) {
        int badge = -1;
        for (Intent sent : shadowOf((Application) context.getApplicationContext()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
                badge = sent.getIntExtra("badge_count", 0);
            }
        }
        return badge;
    }

    private static String textOf(Notification notification, String key) {
        CharSequence text = notification.extras.getCharSequence(key);
        return text == null ? null : text.toString();
    }

    private static void describeShade(Context context, StringBuilder out) {
        for (StatusBarNotification posted : shadowOf(context.getSystemService(NotificationManager.class))
                .getActiveNotifications()) {
            out.append("notification: ").append(textOf(posted.getNotification(), Notification.EXTRA_TITLE))
                    .append(": ").append(textOf(posted.getNotification(), Notification.EXTRA_TEXT)).append('\n');
        }
        if (launcherBadge(context) >= 0) {
            out.append("launcher badge: ").append(launcherBadge(context)).append('\n');
        }
    }

    /** A tap by a text that no shown view has, but a notification has. */
    private boolean notificationInsteadOfView(String text) {
        if (!stack.isEmpty()) {
            try {
                find(text);
                return false;
            } catch (AssertionError e) {
                // no view has it
            }
        }
        return notification(RuntimeEnvironment.getApplication(), text) != null;
    }

    /** With no screen, the app still runs: its receivers and work posted to its looper. */
    private static boolean appIsRunning() {
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** With no screen shown, an activity the app started from its application context. */
    private boolean startFromTheApplication() throws ClassNotFoundException {
        ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        start(next.intent, -1);
        return true;
    }

    // ---- the host's part: the address book ----------------------------------------------------

    /**
     * The device's contacts provider (authority {@code com.android.contacts}), as much of it as the
     * app reads: raw contacts and their data rows (name, email, phone) kept in SQLite, served through
     * the {@code data/emails} and {@code data/phones} views with the columns ContactsContract names,
     * and contact photos (none are stored, so opening one is FileNotFoundException, as on a phone
     * whose contacts have no photo).
     */
    public static class AddressBook extends android.content.ContentProvider {
        private static final String NAME = "vnd.android.cursor.item/name";
        private static final String EMAIL = "vnd.android.cursor.item/email_v2";
        private static final String PHONE = "vnd.android.cursor.item/phone_v2";
        private android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
            for (String[] kind : new String[][] {{"emails", EMAIL}, {"phones", PHONE}}) {
                db.execSQL("CREATE VIEW " + kind[0] + " AS SELECT d._id AS _id, d.raw_contact_id AS contact_id,"
                        + " d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
                        + " d.data3 AS data3, d.data4 AS data4, NULL AS photo_id,"
                        + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id"
                        + " AND n.mimetype = '" + NAME + "') AS display_name"
                        + " FROM data d WHERE d.mimetype = '" + kind[1] + "'");
            }
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
            String path = uri.getPath();
            String view = path.equals("/data/emails") ? "emails" : path.equals("/data/phones") ? "phones" : null;
            if (view == null) {
                throw new IllegalArgumentException("no such contacts uri " + uri);
            }
            return db.query(view, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            String path = uri.getPath();
            String table = path.equals("/raw_contacts") ? "raw_contacts" : path.equals("/data") ? "data" : null;
            if (table == null) {
                throw new IllegalArgumentException("no such contacts uri " + uri);
            }
            return android.content.ContentUris.withAppendedId(uri, db.insertOrThrow(table, "raw_contacts".equals(table) ? "account_name" : null, values));
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode)
                throws java.io.FileNotFoundException {
            throw new java.io.FileNotFoundException("no photo: " + uri);
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException("read-only address book");
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException("read-only address book");
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    /**
     * Gives the device the address book {@code spec} names, {@code Name:email:phone} entries separated
     * by commas (e.g. {@code "Bob Ray:bob@x.org:555 0101,Cy:cy@x.org:"}; email or phone may be empty),
     * each saved through the contacts provider as a contacts app saves it.
     */
    public static void addressBook(String spec) {
        Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
        for (String entry : spec.split(",")) {
            if (!entry.trim().isEmpty()) {
                String[] part = (entry + "::").split(":", -1);
                addContact(part[0].trim(), part[1].trim(), part[2].trim());
            }
        }
    }

    /**
     * Saves one contact: a raw contact, then its name, email and phone rows; the email row carries the
     * name as the address's display name (Email.DISPLAY_NAME, data4), which is what the app reads.
     */
    public static long addContact(String name, String email, String phone) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long id = android.content.ContentUris.parseId(resolver.insert(
                android.provider.ContactsContract.RawContacts.CONTENT_URI, new android.content.ContentValues()));
        String[][] rows = {{AddressBook.NAME, name}, {AddressBook.EMAIL, email}, {AddressBook.PHONE, phone}};
        for (String[] row : rows) {
            if (!row[1].isEmpty()) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, id);
                values.put(android.provider.ContactsContract.Data.MIMETYPE, row[0]);
                values.put(android.provider.ContactsContract.Data.DATA1, row[1]);
                if (row[0].equals(AddressBook.EMAIL)) {
                    values.put(android.provider.ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, name);
                }
                resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }
        }
        return id;
    }

    // ---- the host's part: media durations ----

    /** How long the media player takes a still image to last. */
    public static final int STILL_IMAGE_MS = 3000;
    private static final List<android.media.MediaPlayer> PLAYERS = new ArrayList<>();

    /**
     * Makes Robolectric's media player know each source as the device would, by its duration read
     * from the file itself: a source given by descriptor (the app's sounds in assets and raw) is read
     * at its offset when the app sets it; a path, file:, content:, android.resource: or http(s) source (media
     * the app downloads, plays or records, whenever that happens) is read when the player asks.
     * Robolectric forgets this after each test, so each test calls it.
     */
    public static void knowMediaDurations(android.content.Context context) {
        PLAYERS.clear();
        SHOWN_PLAYERS.clear();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(player));
        org.robolectric.shadows.util.DataSource.setFileDescriptorTransform((fd, offset) -> {
            String key = "descriptor " + System.identityHashCode(fd) + " at " + offset;
            try (java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(
                    new File("/proc/self/fd/" + fdNumber(fd)).toPath())) {
                java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate((int) Math.min(1 << 24, channel.size() - offset));
                channel.read(bytes, offset);
                int ms = durationMs(bytes.array());
                if (ms >= 0) {
                    org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                            org.robolectric.shadows.util.DataSource.toDataSource(key),
                            new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(ms, 0));
                }
            } catch (Exception unreadable) {
                // as on a device, a source it can't read fails when set
            }
            return key;
        });
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                int ms = durationMs(mediaBytes(context, sourceName(source)));
                return ms < 0 ? null : new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(ms, 0);
            } catch (Exception unreadable) {
                return null;
            }
        });
    }

    /** Each media player the app made, in order: its source, the duration known, its state. */
    public static List<String> mediaPlayers() {
        List<String> out = new ArrayList<>();
        for (android.media.MediaPlayer player : PLAYERS) {
            org.robolectric.shadows.ShadowMediaPlayer shadow = shadowOf(player);
            // A source deleted since (a sent capture) is no longer known.
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info = shadow.getDataSource() == null ? null
                    : org.robolectric.shadows.ShadowMediaPlayer.getMediaInfo(shadow.getDataSource());
            out.add(sourceName(shadow.getDataSource()) + " (" + (info == null ? 0 : info.duration)
                    + " ms): " + shadow.getState());
        }
        return out;
    }

    private static final List<String> SHOWN_PLAYERS = new ArrayList<>();

    /** For the start's screen: "media player: ..." for each player made or changed since the last call. */
    public static List<String> mediaPlayerNews() {
        List<String> news = new ArrayList<>(), now = mediaPlayers();
        for (int i = 0; i < now.size(); i++) {
            if (i >= SHOWN_PLAYERS.size() || !SHOWN_PLAYERS.get(i).equals(now.get(i))) {
                news.add("media player " + (i + 1) + ": " + now.get(i));
            }
        }
        SHOWN_PLAYERS.clear();
        SHOWN_PLAYERS.addAll(now);
        return news;
    }

    /** The bytes a source names: a file, a file:, content: or android.resource: URI, or an http(s) URL fetched. */
    public static byte[] mediaBytes(android.content.Context context, String source) throws Exception {
        android.net.Uri uri = android.net.Uri.parse(source);
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            try (java.io.InputStream in = new URL(source).openStream()) {
                return in.readAllBytes();
            }
        }
        if ("content".equals(uri.getScheme())) {
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
                return in.readAllBytes();
            }
        }
        if ("android.resource".equals(uri.getScheme())) {
            List<String> parts = uri.getPathSegments();
            int id = parts.size() == 1 ? Integer.parseInt(parts.get(0))
                    : context.getResources().getIdentifier(parts.get(1), parts.get(0), uri.getAuthority());
            try (java.io.InputStream in = context.getResources().openRawResource(id)) {
                return in.readAllBytes();
            }
        }
        return java.nio.file.Files.readAllBytes(new File("file".equals(uri.getScheme()) ? uri.getPath() : source).toPath());
    }

    /**
     * The playing time in ms that a media file gives: an MP4's movie header (mvhd), an MP3's frames
     * counted; a still image (JPEG, PNG, GIF) lasts STILL_IMAGE_MS; anything else -1.
     */
    public static int durationMs(byte[] b) {
        if (b.length > 8 && new String(b, 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("ftyp")) {
            return mp4Duration(b, 0, b.length);
        }
        if (b.length > 3 && ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 || (b[0] & 0xff) == 0x89 && b[1] == 'P'
                || b[0] == 'G' && b[1] == 'I' && b[2] == 'F')) {
            return STILL_IMAGE_MS;
        }
        return mp3Duration(b);
    }

    /** Walks the boxes from..to, into moov, to mvhd's timescale and duration. */
    private static int mp4Duration(byte[] b, int from, int to) {
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(b);
        for (int at = from; at + 8 <= to; ) {
            long size = in.getInt(at) & 0xffffffffL;
            String type = new String(b, at + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            int head = 8;
            if (size == 1) {
                size = in.getLong(at + 8);
                head = 16;
            } else if (size == 0) {
                size = to - at;
            }
            if (size < head || at + size > to) {
                return -1;
            }
            if (type.equals("moov")) {
                return mp4Duration(b, at + head, (int) (at + size));
            }
            if (type.equals("mvhd")) {
                int c = at + head;
                boolean wide = b[c] == 1;
                long scale = in.getInt(c + (wide ? 20 : 12)) & 0xffffffffL;
                long units = wide ? in.getLong(c + 24) : in.getInt(c + 16) & 0xffffffffL;
                return scale == 0 ? -1 : (int) (units * 1000 / scale);
            }
            at += (int) size;
        }
        return -1;
    }

    private static final int[] MP3_KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    /** Counts the MPEG audio layer III frames after any ID3v2 tag; -1 if none. */
    private static int mp3Duration(byte[] b) {
        int at = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            at = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f))
                    + ((b[5] & 0x10) != 0 ? 10 : 0);
        }
        long micros = 0;
        int frames = 0;
        while (at + 4 <= b.length && (b[at] & 0xff) == 0xff && (b[at + 1] & 0xe0) == 0xe0) {
            int version = (b[at + 1] >> 3) & 3, layer = (b[at + 1] >> 1) & 3;
            int kbpsIndex = (b[at + 2] >> 4) & 15, rateIndex = (b[at + 2] >> 2) & 3, padding = (b[at + 2] >> 1) & 1;
            if (version == 1 || layer != 1 || kbpsIndex == 0 || kbpsIndex == 15 || rateIndex == 3) {
                break;
            }
            boolean v1 = version == 3;
            int rate = new int[] {44100, 48000, 32000}[rateIndex] / (v1 ? 1 : version == 2 ? 2 : 4);
            int kbps = (v1 ? MP3_KBPS_V1 : MP3_KBPS_V2)[kbpsIndex];
            at += (v1 ? 144000 : 72000) * kbps / rate + padding;
            micros += (v1 ? 1152 : 576) * 1000000L / rate;
            frames++;
        }
        return frames == 0 ? -1 : (int) (micros / 1000);
    }

    private static String sourceName(org.robolectric.shadows.util.DataSource source) {
        try {
            java.lang.reflect.Field field = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(source));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int fdNumber(java.io.FileDescriptor fd) throws ReflectiveOperationException {
        java.lang.reflect.Field field = java.io.FileDescriptor.class.getDeclaredField("fd");
        field.setAccessible(true);
        return field.getInt(fd);
    }

    // ---- the host's part: the device's cameras and microphone ----------------------------------

    /**
     * Tells the camera shadows of the device's two cameras, a back one (id 0) and a front one
     * (id 1), each mounted turned as phones have them, with the camcorder profile each records in.
     */
    public static void deviceCameras() {
        ShadowPackageManager features = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String feature : new String[] { PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT,
                PackageManager.FEATURE_CAMERA_FLASH, PackageManager.FEATURE_CAMERA_AUTOFOCUS,
                PackageManager.FEATURE_MICROPHONE }) {
            features.setSystemFeature(feature, true);
        }
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
                    ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
                            MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30,
                            640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
    }

    /**
     * What the camera sees, as a JPEG of the given size: a picture drawn now, with the camera's
     * side and the time it was taken written on it.
     */
    public static byte[] sceneJpeg(int width, int height, String label) {
        BufferedImage scene = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scene.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new java.awt.Color(40, 90, 160), width, height, new java.awt.Color(230, 180, 60)));
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, height / 12)));
        g.drawString(label, width / 10, height / 2);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(scene, "jpg", jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return jpeg.toByteArray();
    }

    /**
     * Writes an MPEG-4 file of the given length: the file type, the movie header with its
     * duration (in ms), and one frame of what the camera saw as its media data.
     */
    public static void writeClip(File file, long durationMs, byte[] frame) throws IOException {
        file.getParentFile().mkdirs();
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(frame));
        java.nio.file.Files.write(file.toPath(), mp4(frame, image.getWidth(), image.getHeight(), (int) durationMs));
    }

    /**
     * The length in ms that an MPEG-4 file's movie header gives, or -1 if the file is not one.
     */
    public static long clipDurationMs(File file) {
        try {
            return durationMs(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return -1;
        }
    }

    /** The frame an MPEG-4 file written by writeClip holds as its media data, or null. */
    public static byte[] clipFrame(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long left = file.length();
            while (left >= 8) {
                int size = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                if (size < 8) {
                    return null;
                }
                if (new String(type, java.nio.charset.StandardCharsets.ISO_8859_1).equals("mdat")) {
                    byte[] frame = new byte[size - 8];
                    in.readFully(frame);
                    return frame;
                }
                in.skipBytes(size - 8);
                left -= size;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** A media retriever that gets a clip's frames from its file. */
    @Implements(MediaMetadataRetriever.class)
    public static class ClipRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap frame = super.getFrameAtTime(timeUs, option);
            Object source = ReflectionHelpers.getField(this, "dataSource");
            if (frame != null || source == null) {
                return frame;
            }
            String name = ReflectionHelpers.getField(source, "dataSource");
            File file = new File(name.startsWith("file://") ? Uri.parse(name).getPath() : name);
            byte[] jpeg = file.isFile() && timeUs <= clipDurationMs(file) * 1000 ? clipFrame(file) : null;
            return jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }
    }

    /** A camera whose picture callback gets the JPEG of what it sees, at its picture size. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                Camera.Size size = getParameters().getPictureSize();
                jpeg.onPictureTaken(sceneJpeg(size.width, size.height, "photo " + new java.util.Date()), camera);
            }
        }
    }

    /** A recorder that leaves the clip it recorded, as long as it ran, where the app asked. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        private long startedAt;

        @Implementation
        @Override
        protected void start() {
            super.start();
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                writeClip(new File(getOutputPath()), SystemClock.uptimeMillis() - startedAt,
                        sceneJpeg(getVideoWidth(), getVideoHeight(), "clip " + new java.util.Date()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static final Map<SurfaceHolder, Boolean> SURFACES = new WeakHashMap<>();

    /**
     * The display makes the surface of every shown surface view that has none yet, and tells the
     * view's holder callbacks that it was created, with its size (a video view's shadow is told).
     */
    public static void makeSurfaces() {
        List<View> windows = ReflectionHelpers.getField(
                ReflectionHelpers.callStaticMethod(WindowManagerGlobal.class, "getInstance"), "mViews");
        for (View window : new ArrayList<>(windows)) {
            for (View view : all(window)) {
                if (view instanceof VideoView && view.isShown()) {
                    ((DeviceVideo) Shadow.extract(view)).surfaceMade();
                } else if (view instanceof SurfaceView && view.isShown()) {
                    ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view))
                            .getFakeSurfaceHolder();
                    if (SURFACES.put(holder, true) == null) {
                        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                            callback.surfaceCreated(holder);
                        }
                        holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                    }
                }
            }
        }
    }

    /**
     * A video view that plays its video through a media player: started, and once its surface is
     * made, the player prepares the file or address, tells the view's prepared listener (with the player, whose duration the
     * media player knows) and plays it to the end, then tells the completion listener.
     */
    @Implements(VideoView.class)
    public static class DeviceVideo extends ShadowVideoView {
        @RealObject
        private VideoView view;
        private MediaPlayer player;
        private boolean surface;

        void surfaceMade() {
            if (!surface) {
                surface = true;
                if (getCurrentVideoState() == START && player == null) {
                    start();
                }
            }
        }

        @Implementation
        @Override
        protected void setVideoPath(String path) {
            super.setVideoPath(path);
            release();
        }

        @Implementation
        @Override
        protected void setVideoURI(Uri uri) {
            super.setVideoURI(uri);
            release();
        }

        @Implementation
        @Override
        protected void start() {
            super.start();
            if (player != null) {
                player.start();
                return;
            }
            if (!surface) {
                return;
            }
            player = new MediaPlayer();
            try {
                if (getVideoPath() != null) {
                    player.setDataSource(getVideoPath());
                } else {
                    player.setDataSource(view.getContext(), Uri.parse(getVideoURIString()));
                }
            } catch (IOException | RuntimeException e) {
                if (getOnErrorListener() != null) {
                    getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
                return;
            }
            player.setOnPreparedListener(mp -> {
                setDuration(mp.getDuration());
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(mp);
                }
                if (getCurrentVideoState() == START) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(mp -> {
                if (getOnCompletionListener() != null) {
                    getOnCompletionListener().onCompletion(mp);
                }
            });
            player.prepareAsync();
        }

        @Implementation
        @Override
        protected void pause() {
            super.pause();
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }

        @Implementation
        @Override
        protected boolean isPlaying() {
            // As on a device: only a player that is playing (not one ended, or a source set again).
            return player != null && player.isPlaying();
        }

        @Implementation
        @Override
        protected int getCurrentPosition() {
            return player != null ? player.getCurrentPosition() : super.getCurrentPosition();
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    /**
     * A finger on the view: pressed, held for that many seconds of the app's clock (its timers
     * run meanwhile), then lifted.
     */
    public static void touch(View view, double seconds) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        long up = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
    }
}
