/*
 * Starts the game through MicroEmulator's Headless front end and then reaches into it by
 * reflection. start builds and configures the emulator and checks the MIDlet. It then waits for a
 * Displayable and keeps the MIDlet with its loader and MIDletAccess. press, release and stop act
 * on the game through that access. get, set and call resolve static members by simple type name in
 * the MIDlet's loader, walking up superclasses. await polls a condition, so tests can wait for
 * changes the game makes on its own thread.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: runs unnamed.GameMIDlet in MicroEmulator with no window (java.awt.headless), a 240x320 screen
 * and in-memory record stores, through the emulator's own MIDlet class loader. Each start makes a new loader,
 * so the game's static state starts afresh. The game classes in that loader are not the ones this test
 * class sees: reach them by name through get/set/call. Only one emulator runs at a time: stop it in @After.
 */
final class Emulator {
    final MIDlet midlet;
    final ClassLoader loader;
    private final MIDletAccess access;

    private Emulator(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
        this.access = MIDletBridge.getMIDletAccess(midlet);
    }

    /** Starts the game with empty record stores; returns once startApp has returned and its first screen is current. */
    static Emulator start() throws Exception {
        return start(null);
    }

    /** Stops the game and starts it afresh (new class loader, new static state), keeping its record stores. */
    Emulator restart() throws Exception {
        // Taken before stop, while the old emulator still holds it; start sets it on the new
        // emulator after initParams, so what the game saved carries over.
        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        stop();
        return start(stores);
    }

    private static Emulator start(RecordStoreManager stores) throws Exception {
        new Headless(); // makes the emulator (a Common) and registers it with MIDletBridge
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        // In order: in-memory record stores, game classes from target/test-classes, a 240x320
        // screen, then the MIDlet class to run.
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclasspath", "target/test-classes", "--resizableDevice", "240", "320",
                "unnamed.GameMIDlet")), null, J2SEDevice.class);
        if (stores != null) {
            emulator.setRecordStoreManager(stores);
        }
        emulator.initMIDlet(true);
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // A null or different MIDlet means the game failed to start; the cause is in the
        // emulator's log.
        if (m == null || !m.getClass().getName().equals("unnamed.GameMIDlet")) {
            throw new IllegalStateException("the MIDlet did not start: see the log above");
        }
        Emulator e = new Emulator(m);
        // Waits up to 5 s, because the first setCurrent takes effect later in the event thread.
        e.await("the first screen", 5000, () -> e.current() != null);
        return e;
    }

    /** The game's class by name ("ScreenConfig" means "unnamed.ScreenConfig"), as the MIDlet's loader has it. */
    Class<?> type(String name) throws ClassNotFoundException {
        // Loaded and initialized through the MIDlet's loader, so a name resolves to the class the
        // running game uses; a name containing a dot is used as given.
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    Object get(String type, String field) throws Exception {
        // Static fields only: the value is read with a null target, and primitive fields come back
        // boxed, a byte as Byte.
        return field(type, field).get(null);
    }

    void set(String type, String field, Object value) throws Exception {
        field(type, field).set(null, value);
    }

    /** Calls a static method, chosen by name and argument count; its own exception is rethrown as it is. */
    Object call(String type, String method, Object... args) throws Exception {
        // Walking up from the named class, the first declared method with the right name and
        // argument count wins. Overloads with equal counts are not told apart, and primitive
        // arguments go in boxed.
        for (Class<?> c = type(type); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        // Unwrapping lets the test see the game's own exception; a cause that is
                        // an Error stays wrapped in the InvocationTargetException.
                        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                    }
                }
            }
        }
        throw new NoSuchMethodException(type + "." + method);
    }

    private Field field(String type, String name) throws Exception {
        for (Class<?> c = type(type); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type + "." + name);
    }

    /** The Displayable on the screen now (Display.setCurrent takes effect later, in the event thread). */
    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Queues a key press for the current Displayable, as a key of the device would (canvas key codes:
     *  -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key, '0'..'9', '*', '#'). */
    void press(int keyCode) {
        // Delivered through MIDletAccess to the current Displayable; it returns without waiting
        // for the game loop to read the key.
        access.getDisplayAccess().keyPressed(keyCode);
    }

    void release(int keyCode) {
        access.getDisplayAccess().keyReleased(keyCode);
    }

    /** Waits until the condition holds; fails the test after timeoutMillis. */
    void await(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Polls every 10 ms; an exception thrown by the condition ends the wait and propagates as
        // it is.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Destroys the MIDlet (destroyApp(true)), which ends its threads, and the emulator's input thread. */
    void stop() throws Exception {
        // destroyApp runs only while a display access exists; the input method is disposed in
        // either case.
        if (access.getDisplayAccess() != null) {
            access.destroyApp(true);
        }
        DeviceFactory.getDevice().getInputMethod().dispose();
    }
}
