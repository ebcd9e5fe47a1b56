/*
 * Reads a calls file line by line and runs each line against the plugin through reflection.
 * Objects created or returned by calls are kept by name in m_objects for later lines. After every
 * line the main looper idles, so posted work runs before the next line. Activities that were
 * started are then created, or printed if they belong to another app.
 */
package com.calvotor.sonicboomandroid.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start (not a test): builds ActivityGame under Robolectric, then plays Unity's part with the
 * calls, one a line, of the file named by -Dcalls=FILE:
 * "Full.Class.Name.method arg ..." (static), "x = new Full.Class.Name arg ..." then
 * "x.method arg ..." (instance), "x = Full.Class.Name.method arg ..." (keeps the result),
 * "wait MS" (the main looper's clock moves on).
 * Arguments: int, long, float, double, boolean, a String in double quotes, or a kept object's name.
 * After each line the main looper idles, and a result is printed as "-> value". Android's part:
 * alarms fire as the clock moves, and an activity of this app that was started is created.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	/**
	 * A quoted run loses its quotes and may contain spaces but no inner quote; "" gives an empty
	 * token. Otherwise a run without spaces is one token.
	 */
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	/**
	 * Names given by "x = ..." lines, mapped to the objects they hold; a later assignment to the
	 * same name replaces the earlier one.
	 */
	private final Map<String, Object> m_objects = new HashMap<>();

	@Test
	public void run() throws Throwable
	{
		// Auto-scheduling makes alarms fire as the looper clock moves, so a "wait" line triggers
		// scheduled notifications.
		ShadowAlarmManager.setAutoSchedule(true);
		Robolectric.buildActivity(ActivityGame.class).setup();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			line = line.trim();
			// Blank lines and lines starting with # are skipped without a call or an idle.
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			System.out.println("> " + line);
			List<String> tokens = new ArrayList<>();
			Matcher m = TOKEN.matcher(line);
			while (m.find())
				tokens.add(m.group(1) != null ? m.group(1) : m.group(2));
			Object[] result = Call(tokens);
			// Work the call posted to the main thread runs before its result is printed.
			shadowOf(Looper.getMainLooper()).idle();
			if (result != null)
				System.out.println("-> " + result[0]);
			// Android's part: a started activity of this app is created; another app's is shown.
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
				if (next.getComponent() == null)
					System.out.println("-> started " + next);
				else
					DeviceHost.Create(next);
		}
	}

	/** Returns the result in a one-element array, or null when there is none. */
	private Object[] Call(List<String> tokens) throws Throwable
	{
		if (tokens.get(0).equals("wait"))
		{
			// Moving the clock by MS milliseconds runs every task and alarm that falls due within
			// that span.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(tokens.get(1))));
			return null;
		}
		if (tokens.size() > 2 && tokens.get(1).equals("=") && tokens.get(2).equals("new"))
		{
			Class<?> type = Class.forName(tokens.get(3));
			List<String> args = tokens.subList(4, tokens.size());
			// Constructors are matched by argument count only, so with two of the same count the
			// one getConstructors lists first is used.
			for (java.lang.reflect.Constructor<?> constructor : type.getConstructors())
				if (constructor.getParameterCount() == args.size())
				{
					m_objects.put(tokens.get(0), Invoke(constructor, null, args));
					return null;
				}
			throw new NoSuchMethodException(tokens.get(3) + " with " + args.size() + " arguments");
		}
		if (tokens.size() > 2 && tokens.get(1).equals("="))
		{
			// The right-hand side must be a call that returns a value; a void call yields null
			// here and the lookup of result[0] throws.
			Object[] result = Call(tokens.subList(2, tokens.size()));
			m_objects.put(tokens.get(0), result[0]);
			return null;
		}
		String target = tokens.get(0);
		int dot = target.lastIndexOf('.');
		String name = target.substring(dot + 1);
		// Text before the last dot names a kept object if one has that name, otherwise a class;
		// "x.m" calls m on x, while "a.b.C.m" calls static m on a.b.C.
		Object instance = m_objects.get(target.substring(0, dot));
		Class<?> type = instance != null ? instance.getClass() : Class.forName(target.substring(0, dot));
		List<String> args = tokens.subList(1, tokens.size());
		// getMethods includes public inherited methods; the first with the right name and argument
		// count is used, whatever its parameter types.
		for (Method method : type.getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == args.size())
			{
				Object result = Invoke(method, instance, args);
				// A non-void method is wrapped, so even a null result is printed as "-> null".
				return method.getReturnType() == void.class ? null : new Object[] { result };
			}
		throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
	}

	private Object Invoke(Executable executable, Object instance, List<String> args) throws Throwable
	{
		Class<?>[] types = executable.getParameterTypes();
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++)
			values[i] = Parse(types[i], args.get(i));
		try
		{
			return executable instanceof Method ? ((Method) executable).invoke(instance, values)
				: ((java.lang.reflect.Constructor<?>) executable).newInstance(values);
		}
		catch (InvocationTargetException e)
		{
			// The cause is rethrown, so the run fails with the plugin's own exception rather than
			// the reflection wrapper.
			throw e.getCause();
		}
	}

	private Object Parse(Class<?> type, String arg)
	{
		// A kept object of a suitable type wins over parsing, so an argument naming one is passed
		// as that object.
		if (type.isInstance(m_objects.get(arg))) return m_objects.get(arg);
		if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
		if (type == long.class || type == Long.class) return Long.parseLong(arg);
		if (type == float.class || type == Float.class) return Float.parseFloat(arg);
		if (type == double.class || type == Double.class) return Double.parseDouble(arg);
		// parseBoolean gives true only for "true", ignoring case; any other text gives false.
		if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(arg);
		// Any other parameter type receives the token as a String; a mismatched type fails inside
		// invoke.
		return arg;
	}
}
