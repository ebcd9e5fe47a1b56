/* Stand-in for the native helper library "sechelper" that com.calvotor.hardlight.security.Security
 * loads (the library is not in the project): the processor's brand and vendor as the machine reports
 * them in /proc/cpuinfo (x86 and Arm keys), the path of a superuser binary if one is present, and a
 * CRC-32 of a named file. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* The value of the first of the keys (in their order) that /proc/cpuinfo names, else "". */
static jstring cpuinfo(JNIEnv *env, const char *const keys[])
{
	char line[512];
	char value[512] = "";
	for (int k = 0; keys[k] && !value[0]; k++) {
		FILE *f = fopen("/proc/cpuinfo", "r");
		if (!f)
			break;
		while (fgets(line, sizeof line, f)) {
			char *colon = strchr(line, ':');
			if (!colon)
				continue;
			char *end = colon;
			while (end > line && (end[-1] == ' ' || end[-1] == '\t'))
				end--;
			*end = 0;
			if (strcmp(line, keys[k]) != 0)
				continue;
			char *v = colon + 1 + strspn(colon + 1, " \t");
			v[strcspn(v, "\r\n")] = 0;
			if (*v) {
				strcpy(value, v);
				break;
			}
		}
		fclose(f);
	}
	return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL Java_com_calvotor_hardlight_security_Security_detect_1processor_1brand(JNIEnv *env, jclass cls)
{
	static const char *const keys[] = { "model name", "Processor", "Hardware", "CPU part", NULL };
	return cpuinfo(env, keys);
}

JNIEXPORT jstring JNICALL Java_com_calvotor_hardlight_security_Security_detect_1processor_1vendor(JNIEnv *env, jclass cls)
{
	static const char *const keys[] = { "vendor_id", "CPU implementer", NULL };
	return cpuinfo(env, keys);
}

/* The first "su" found in the usual Android places, then in PATH; else "". */
JNIEXPORT jstring JNICALL Java_com_calvotor_hardlight_security_Security_detect_1superuser(JNIEnv *env, jclass cls)
{
	const char *path = getenv("PATH");
	char dirs[4096], found[4200] = "";
	snprintf(dirs, sizeof dirs, "/system/bin:/system/xbin:/sbin:/su/bin:/data/local/xbin:/data/local/bin:/system/sd/xbin:%s", path ? path : "");
	for (char *save, *dir = strtok_r(dirs, ":", &save); dir; dir = strtok_r(NULL, ":", &save)) {
		snprintf(found, sizeof found, "%s/su", dir);
		if (access(found, F_OK) == 0)
			return (*env)->NewStringUTF(env, found);
	}
	return (*env)->NewStringUTF(env, "");
}

/* CRC-32 (the zip/zlib one) of the file's bytes; 0 when it can't be read. */
JNIEXPORT jint JNICALL Java_com_calvotor_hardlight_security_Security_detect_1elf_1crc(JNIEnv *env, jclass cls, jstring path)
{
	const char *name = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *f = fopen(name, "rb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (!f)
		return 0;
	unsigned int crc = 0xFFFFFFFFu;
	unsigned char buf[8192];
	size_t n;
	while ((n = fread(buf, 1, sizeof buf, f)) > 0)
		for (size_t i = 0; i < n; i++) {
			crc ^= buf[i];
			for (int b = 0; b < 8; b++)
				crc = (crc >> 1) ^ (0xEDB88320u & -(crc & 1));
		}
	int failed = ferror(f);
	fclose(f);
	return failed ? 0 : (jint)~crc;
}
