package com.prilarix.calrevio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (there is no emulator). It launches the
 * manifest's launcher activity, then performs the steps given as arguments as a person would,
 * one argument a step:
 * <ul>
 * <li>{@code back}: the Back key;</li>
 * <li>{@code menu:<item id or title>}: picks an options-menu item;</li>
 * <li>{@code long:<view id or text>}: long-presses a view;</li>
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
        clipDurations();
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
            events.add("(asked another app: " + intent + ")");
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
        boolean changed = false;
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
        for (int i = 0; i < SETTLE_STEPS && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            navigate();
            makeSurfaces();
            noteMessages();
        }
    }

    private void noteMessages() {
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
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (step.startsWith("menu:")) {
            String item = step.substring(5);
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(item, "id", RuntimeEnvironment.getApplication().getPackageName());
            if (id == 0 || !shadowOf(top()).clickMenuItem(id)) {
                android.view.Menu menu = shadowOf(top()).getOptionsMenu();
                for (int i = 0; menu != null && i < menu.size(); i++) {
                    if (item.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                        top().onOptionsItemSelected(menu.getItem(i));
                        return;
                    }
                }
                throw new AssertionError("no menu item " + item);
            }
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
        g.setPaint(new GradientPaint(0, 0, new Color(40, 90, 160), width, height, new Color(230, 180, 60)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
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
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            long secs = System.currentTimeMillis() / 1000 + 2082844800L;
            out.writeInt((int) secs);
            out.writeInt((int) secs);
            out.writeInt(1000);
            out.writeInt((int) durationMs);
            out.writeInt(0x00010000);
            out.writeShort(0x0100);
            out.write(new byte[10]);
            int[] matrix = { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 };
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(2);
            out.writeInt(8 + frame.length);
            out.writeBytes("mdat");
            out.write(frame);
        }
    }

    /**
     * The length in ms that an MPEG-4 file's movie header gives, or -1 if the file is not one.
     */
    public static long clipDurationMs(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long left = file.length();
            while (left >= 8) {
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[] { in.readByte(), in.readByte(), in.readByte(), in.readByte() },
                        java.nio.charset.StandardCharsets.ISO_8859_1);
                if (type.equals("moov")) {
                    left = size - 8;
                } else if (type.equals("mvhd")) {
                    boolean wide = in.readInt() >>> 24 == 1;
                    in.skipBytes(wide ? 16 : 8);
                    long scale = in.readInt() & 0xffffffffL;
                    long units = wide ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? -1 : units * 1000 / scale;
                } else if (size < 8) {
                    return -1;
                } else {
                    in.skipBytes((int) (size - 8));
                    left -= size;
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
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

    private static final Map<String, Long> SOUNDS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The length in ms of the MPEG-1 Layer III frames that start at that offset of the file (after
     * an ID3v2 tag), walked header by header, or -1 if none are there.
     */
    public static long mp3DurationMs(java.nio.channels.FileChannel file, long offset) throws IOException {
        int[] kbps = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
        int[] rates = { 44100, 48000, 32000 };
        java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(10);
        long at = offset;
        if (file.read(head, at) == 10 && head.get(0) == 'I' && head.get(1) == 'D' && head.get(2) == '3') {
            at += 10 + ((head.get(6) & 0x7f) << 21 | (head.get(7) & 0x7f) << 14 | (head.get(8) & 0x7f) << 7
                    | head.get(9) & 0x7f);
        }
        long samples = 0;
        int rate = 0;
        while (true) {
            head.clear().limit(4);
            if (file.read(head, at) != 4 || (head.get(0) & 0xff) != 0xff || (head.get(1) & 0xfe) != 0xfa) {
                break;
            }
            int bitrate = (head.get(2) & 0xf0) >> 4;
            int rateIndex = (head.get(2) & 0x0c) >> 2;
            if (bitrate == 0 || bitrate == 15 || rateIndex == 3) {
                break;
            }
            rate = rates[rateIndex];
            at += 144 * kbps[bitrate] * 1000 / rate + ((head.get(2) & 0x02) >> 1);
            samples += 1152;
        }
        return rate == 0 ? -1 : samples * 1000 / rate;
    }

    /**
     * TEMPORARY, until the media durations of the home issue land: the media player knows the
     * length of a local clip from its file, and of a sound opened by file descriptor (an asset)
     * from its MP3 frames.
     */
    public static void clipDurations() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String key = fd + "@" + offset;
            try {
                SOUNDS.put(key, mp3DurationMs(new FileInputStream(fd).getChannel(), offset));
            } catch (IOException e) {
                SOUNDS.put(key, -1L);
            }
            return key;
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            File file = new File(name.startsWith("file://") ? Uri.parse(name).getPath() : name);
            long ms = SOUNDS.containsKey(name) ? SOUNDS.get(name) : file.isFile() ? clipDurationMs(file) : -1;
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        });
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
            return player != null ? player.isPlaying() : super.isPlaying();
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
