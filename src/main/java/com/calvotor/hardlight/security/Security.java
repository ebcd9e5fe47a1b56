/*
 * Exposes a native library's processor, superuser and ELF-checksum queries through static
 * wrappers, gated by a shared flag. Callers must call init first; until it loads the library, the
 * wrappers return null or 0.
 */
package com.calvotor.hardlight.security;

public class Security {

    private static final String libraryName = "sechelper";
    private static boolean isInitialized = false;

	public static native String detect_processor_brand();
	public static native String detect_processor_vendor();
	public static native String detect_superuser();
	public static native int detect_elf_crc(final String path);

	public static int detectElfCRC(final String path) {
        // A null path also returns 0, so callers cannot tell a skipped call from a native result
        // of 0.
        if (!isInitialized || path == null) {
			return 0;
        }

		return detect_elf_crc(path);
	}

	public static String detectProcessorBrand() {
        if (!isInitialized) {
			return null;
        }

		return detect_processor_brand();
	}

	public static String detectProcessorVendor() {
        if (!isInitialized) {
			return null;
        }

		return detect_processor_vendor();
	}

	public static String detectSuperuser() {
		if (!isInitialized) {
			return null;
        }

		return detect_superuser();
	}

	public static boolean init() {
		if (isInitialized) {
			return true;
        }

		try {
			System.loadLibrary(libraryName);
            // Set only after a successful load, so a failed load keeps the wrappers returning
            // defaults and lets a later init call retry.
            isInitialized = true;
		} catch (UnsatisfiedLinkError ex) {
			// The link error is printed and reported as false rather than rethrown.
			ex.printStackTrace();
			return false;
		}

		return true;
	}
}
