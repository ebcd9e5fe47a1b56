/*
 * Shared helpers for the advertisement module: building objects from a class name at runtime, log
 * output through HLOutput under the "Unity" tag with a fixed "[Advertisement] [Native]" prefix,
 * and a wrapper that runs work on an activity's UI thread. GetInstanceOf logs every failure
 * through LogError and returns null, so callers test for null instead of catching exceptions. The
 * UI-thread wrapper logs any Exception the work throws instead of letting it propagate. The class
 * keeps no mutable state.
 */
package hardlight.hladvertisement;

import android.app.Activity;

import hardlight.hlcore.CoreUtilities;
import hardlight.hlcore.HLOutput;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class AdvertisementUtility
{
    /**
     * Used only by the single-argument LogError, which has no caller prefix; the other log methods
     * put the caller's prefix before the message.
     */
    private static final String InternalLogPrefixFormat = "[Advertisement] [Native] %s";
    /**
     * Example: prefix "[AppLovinMax]" and message "onAdLoaded" give "[Advertisement] [Native]
     * [AppLovinMax] onAdLoaded".
     */
    private static final String LogPrefixFormat = "[Advertisement] [Native] %s %s";
    private static final String LogUnityTag = "Unity";

    /**
     * Finds the public constructor whose parameter types exactly equal the runtime classes of
     * initArgs, then calls it; with no arguments this is the public no-argument constructor.
     * Example: GetInstanceOf("a.B", "x", 5) searches for B(String, Integer), so a constructor
     * declared with int or Object does not match. Every element of initArgs must be non-null,
     * because getClass() is read from each. Each failed lookup or call is logged and gives null.
     */
    public static Object GetInstanceOf(String instanceClassName, Object... initArgs)
    {
        // Get class type.
        Class<?> instanceClass = null;

        try
        {
            instanceClass = Class.forName(instanceClassName);
        }
        catch (ClassNotFoundException e)
        {
            LogError(String.format("Class name %s doesn't exist.", instanceClassName));
            e.printStackTrace();
        }

        if (instanceClass == null)
        {
            return null;
        }

        // Get constructor method.
        Constructor<?> instanceConstructor = null;

        try
        {
            Class<?>[] constructorTypes = new Class<?>[initArgs.length];
            for (int index = 0; index < initArgs.length; index++)
            {
                constructorTypes[index] = initArgs[index].getClass();
            }

            instanceConstructor = instanceClass.getConstructor(constructorTypes);
        }
        catch (NoSuchMethodException e)
        {
            LogError(String.format("Class with name %s doesn't have a default constructor.", instanceClassName));
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            LogError
            (
                String.format
                (
                    "Class with name %s can't get the default constructor because of a security violation.",
                    instanceClassName
                )
            );
            e.printStackTrace();
        }

        if (instanceConstructor == null)
        {
            return null;
        }

        // Create instance with constructor method.
        Object instance = null;
        // An exception thrown inside the constructor arrives wrapped in InvocationTargetException;
        // like the other failures here, it is logged and null is returned.
        try
        {
            instance = instanceConstructor.newInstance(initArgs);
        }
        catch (IllegalAccessException e)
        {
            LogError
            (
                String.format
                (
                    "Class with name %s can't create an instance with its constructor because we don't have access to it.",
                    instanceClassName
                )
            );
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            LogError
            (
                String.format
                (
                    "Class with name %s can't create an instance with its constructor because we passed an illegal or inappropriate argument.",
                    instanceClassName
                )
            );
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            LogError
            (
                String.format
                (
                    "Class with name %s can't create an instance with its default constructor because it cannot be instantiated.",
                    instanceClassName
                )
            );
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            LogError
            (
                String.format
                (
                    "Class with name %s can't create an instance with its default constructor because it can't invoke the constructor.",
                    instanceClassName
                )
            );
            e.printStackTrace();
        }

        return instance;
    }

    public static void Log(String logPrefix, String message)
    {
        HLOutput.Log(LogUnityTag, String.format(LogPrefixFormat, logPrefix, message));
    }

    public static void LogError(String message)
    {
        HLOutput.LogError(LogUnityTag, String.format(InternalLogPrefixFormat, message));
    }

    public static void LogError(String logPrefix, String message)
    {
        HLOutput.LogError(LogUnityTag, String.format(LogPrefixFormat, logPrefix, message));
    }

    public static void LogError(String logPrefix, String message, Throwable throwable)
    {
        HLOutput.LogError(LogUnityTag, String.format(LogPrefixFormat, logPrefix, message), throwable);
    }

    public static void LogWarning(String logPrefix, String message)
    {
        HLOutput.LogWarning(LogUnityTag, String.format(LogPrefixFormat, logPrefix, message));
    }

    /**
     * Same as the three-argument form with no prefix, so a failure is logged through the
     * prefix-less LogError.
     */
    public static void RunSafelyOnUiThread(Activity contextActivity, Runnable runner)
    {
        RunSafelyOnUiThread(null, contextActivity, runner);
    }

    /**
     * Activity.runOnUiThread runs the wrapper at once when already on the UI thread and otherwise
     * posts it, so callers must not assume the work has run when this returns. A null or empty
     * logPrefix selects the single-argument LogError.
     */
    public static void RunSafelyOnUiThread(final String logPrefix, Activity contextActivity, final Runnable runner)
    {
        contextActivity.runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        runner.run();
                    }
                    catch (Exception e)
                    {
                        String errorMessage = String.format("Exception running task on UI thread: %s", e);
                        if (CoreUtilities.IsNullOrEmpty(logPrefix))
                        {
                            LogError(errorMessage);
                        }
                        else
                        {
                            LogError(logPrefix, errorMessage);
                        }
                    }
                }
            }
        );
    }
}
