/*
 * Stand-in for the native library eib4java, the product's native part, which can't be had here.
 * It implements, for Linux, the natives that com.valmeren.util.system.Native and
 * LinuxSystemInformation declare. The Windows registry, a host these machines lack, is kept in
 * memory for the process; the Windows domain's users are the system's user database.
 */
#define _GNU_SOURCE
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <pwd.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/stat.h>
#include <sys/utsname.h>
#include <time.h>
#include <unistd.h>

#define PATH_SEPARATOR ":"

/* ---------------------------------------------------------------- helpers */

/* Returns a malloc'd copy of a Java string, or NULL for null. */
static char *utf(JNIEnv *env, jstring string)
{
    const char *chars;
    char *copy;
    if (string == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, string, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return copy;
}

static jstring jstr(JNIEnv *env, const char *chars)
{
    return chars == NULL ? NULL : (*env)->NewStringUTF(env, chars);
}

/* Reads a whole small file into a malloc'd, 0-terminated buffer, or NULL. */
static char *read_file(const char *path)
{
    char *content = NULL;
    size_t length = 0, got;
    char buffer[4096];
    FILE *file = fopen(path, "r");
    if (file == NULL) {
        return NULL;
    }
    while ((got = fread(buffer, 1, sizeof buffer, file)) > 0) {
        content = realloc(content, length + got + 1);
        memcpy(content + length, buffer, got);
        length += got;
    }
    fclose(file);
    if (content == NULL) {
        content = calloc(1, 1);
    }
    content[length] = '\0';
    return content;
}

/* A growable string. */
typedef struct {
    char *chars;
    size_t length;
} Text;

static void append(Text *text, const char *chars)
{
    size_t more = strlen(chars);
    text->chars = realloc(text->chars, text->length + more + 1);
    memcpy(text->chars + text->length, chars, more + 1);
    text->length += more;
}

/* Appends an entry of a class path, with a separator before all but the first. */
static void append_entry(Text *text, const char *entry)
{
    if (*entry == '\0') {
        return;
    }
    if (text->length > 0) {
        append(text, PATH_SEPARATOR);
    }
    append(text, entry);
}

static jstring text_result(JNIEnv *env, Text *text)
{
    jstring result = jstr(env, text->chars == NULL ? "" : text->chars);
    free(text->chars);
    return result;
}

/* ---------------------------------------------------------------- UTC dates */

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_Native_getUTCDate
  (JNIEnv *env, jclass cls, jlong date, jint nanos, jint trim)
{
    char buffer[64];
    struct tm tm;
    time_t seconds = (time_t) (date / 1000);
    long millis = (long) (date % 1000);
    long fraction;
    int end;
    if (millis < 0) {
        millis += 1000;
        seconds -= 1;
    }
    fraction = nanos != 0 ? nanos : millis * 1000000L;
    gmtime_r(&seconds, &tm);
    end = snprintf(buffer, sizeof buffer, "%04d-%02d-%02dT%02d:%02d:%02d.%09ld",
                   tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec,
                   fraction);
    if (trim == 1) {
        /* drops the fraction's trailing zeros, keeping one digit */
        while (buffer[end - 1] == '0' && buffer[end - 2] != '.') {
            buffer[--end] = '\0';
        }
    }
    return jstr(env, buffer);
}

/* Reads exactly count digits; -1 if they are not there. */
static int digits(const char **cursor, int count)
{
    int value = 0;
    while (count-- > 0) {
        if (**cursor < '0' || **cursor > '9') {
            return -1;
        }
        value = value * 10 + (*(*cursor)++ - '0');
    }
    return value;
}

static int expect(const char **cursor, char c)
{
    return *(*cursor)++ == c;
}

/*
 * Parses yyyy-MM-ddTHH:mm:ss with 0 to 9 fraction digits into millis and the fraction in
 * nanoseconds; returns 0 when the text has another form.
 */
static int parse_utc(const char *text, long long *millis, long *nanos)
{
    struct tm tm;
    int digitCount = 0;
    const char *cursor = text;
    memset(&tm, 0, sizeof tm);
    tm.tm_year = digits(&cursor, 4) - 1900;
    if (tm.tm_year < -1900 || !expect(&cursor, '-')) return 0;
    tm.tm_mon = digits(&cursor, 2) - 1;
    if (tm.tm_mon < 0 || tm.tm_mon > 11 || !expect(&cursor, '-')) return 0;
    tm.tm_mday = digits(&cursor, 2);
    if (tm.tm_mday < 1 || tm.tm_mday > 31 || !expect(&cursor, 'T')) return 0;
    tm.tm_hour = digits(&cursor, 2);
    if (tm.tm_hour < 0 || tm.tm_hour > 23 || !expect(&cursor, ':')) return 0;
    tm.tm_min = digits(&cursor, 2);
    if (tm.tm_min < 0 || tm.tm_min > 59 || !expect(&cursor, ':')) return 0;
    tm.tm_sec = digits(&cursor, 2);
    if (tm.tm_sec < 0 || tm.tm_sec > 60) return 0;
    *nanos = 0;
    if (*cursor == '.') {
        cursor++;
        while (*cursor >= '0' && *cursor <= '9' && digitCount < 9) {
            *nanos = *nanos * 10 + (*cursor++ - '0');
            digitCount++;
        }
        for (; digitCount < 9; digitCount++) {
            *nanos *= 10;
        }
    }
    if (*cursor != '\0') {
        return 0;
    }
    *millis = (long long) timegm(&tm) * 1000 + *nanos / 1000000;
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_valmeren_util_system_Native_convertUTCStringToMillis
  (JNIEnv *env, jclass cls, jstring date)
{
    long long millis;
    long nanos;
    char *text = utf(env, date);
    int parsed = text != NULL && parse_utc(text, &millis, &nanos);
    free(text);
    return parsed ? millis : -1;
}

JNIEXPORT jlongArray JNICALL Java_com_valmeren_util_system_Native_convertUTCStringToMillisWithNanos
  (JNIEnv *env, jclass cls, jstring date)
{
    long long millis;
    long nanos;
    jlong values[2] = {-1, 0};
    jlongArray result = (*env)->NewLongArray(env, 2);
    char *text = utf(env, date);
    if (text != NULL && parse_utc(text, &millis, &nanos)) {
        values[0] = millis;
        values[1] = nanos;
    }
    free(text);
    (*env)->SetLongArrayRegion(env, result, 0, 2, values);
    return result;
}

/* ---------------------------------------------------------------- Base64 */

static const char BASE64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

JNIEXPORT jbyteArray JNICALL Java_com_valmeren_util_system_Native_encodeBinBase64
  (JNIEnv *env, jclass cls, jbyteArray in, jint lengthInput)
{
    jsize length = (*env)->GetArrayLength(env, in);
    jbyte *bytes = (*env)->GetByteArrayElements(env, in, NULL);
    unsigned char *data = (unsigned char *) bytes;
    jsize outLength, i, o = 0;
    char *out;
    jbyteArray result;
    if (lengthInput < length) {
        length = lengthInput < 0 ? 0 : lengthInput;
    }
    outLength = (length + 2) / 3 * 4;
    out = malloc(outLength + 1);
    for (i = 0; i < length; i += 3) {
        unsigned long group = (unsigned long) data[i] << 16;
        if (i + 1 < length) group |= (unsigned long) data[i + 1] << 8;
        if (i + 2 < length) group |= data[i + 2];
        out[o++] = BASE64[(group >> 18) & 63];
        out[o++] = BASE64[(group >> 12) & 63];
        out[o++] = i + 1 < length ? BASE64[(group >> 6) & 63] : '=';
        out[o++] = i + 2 < length ? BASE64[group & 63] : '=';
    }
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    result = (*env)->NewByteArray(env, outLength);
    (*env)->SetByteArrayRegion(env, result, 0, outLength, (jbyte *) out);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_valmeren_util_system_Native_decodeBinBase64
  (JNIEnv *env, jclass cls, jbyteArray in, jint lengthOut)
{
    jsize length = (*env)->GetArrayLength(env, in);
    jbyte *bytes = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *out = malloc(length + 1);
    jsize i, o = 0;
    unsigned long group = 0;
    int bits = 0;
    jbyteArray result;
    for (i = 0; i < length && bytes[i] != '='; i++) {
        const char *position = bytes[i] == 0 ? NULL : strchr(BASE64, bytes[i]);
        if (position == NULL) {
            continue; /* line breaks and other characters are skipped */
        }
        group = (group << 6) | (unsigned long) (position - BASE64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (jbyte) ((group >> bits) & 0xff);
        }
    }
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    if (o > lengthOut) {
        o = lengthOut < 0 ? 0 : lengthOut;
    }
    result = (*env)->NewByteArray(env, o);
    (*env)->SetByteArrayRegion(env, result, 0, o, out);
    free(out);
    return result;
}

/* ---------------------------------------------------------------- processes */

JNIEXPORT jint JNICALL Java_com_valmeren_util_system_Native_getProcessId
  (JNIEnv *env, jclass cls)
{
    return (jint) getpid();
}

JNIEXPORT jdouble JNICALL Java_com_valmeren_util_system_Native_getCpuTime
  (JNIEnv *env, jclass cls, jint processId)
{
    char path[64];
    char *stat, *fields;
    unsigned long user, system;
    int scanned = 0;
    snprintf(path, sizeof path, "/proc/%d/stat", (int) processId);
    stat = read_file(path);
    /* the fields after the command name, which may hold spaces, in ')' */
    fields = stat == NULL ? NULL : strrchr(stat, ')');
    if (fields != NULL) {
        scanned = sscanf(fields + 1, " %*c %*d %*d %*d %*d %*d %*u %*u %*u %*u %*u %lu %lu",
                         &user, &system);
    }
    free(stat);
    if (scanned != 2) {
        return -1;
    }
    return (user + system) * 1000.0 / sysconf(_SC_CLK_TCK);
}

/* Reads field (0: size, 1: resident) of /proc/pid/statm, in bytes; -1 if it can't. */
static jlong statm(jint processId, int field)
{
    char path[64];
    char *text;
    unsigned long values[2];
    int scanned = 0;
    snprintf(path, sizeof path, "/proc/%d/statm", (int) processId);
    text = read_file(path);
    if (text != NULL) {
        scanned = sscanf(text, "%lu %lu", &values[0], &values[1]);
    }
    free(text);
    return scanned == 2 ? (jlong) values[field] * sysconf(_SC_PAGESIZE) : -1;
}

JNIEXPORT jlong JNICALL Java_com_valmeren_util_system_Native_getMemUsage
  (JNIEnv *env, jclass cls, jint processId)
{
    return statm(processId, 1);
}

JNIEXPORT jlong JNICALL Java_com_valmeren_util_system_Native_getVMemUsage
  (JNIEnv *env, jclass cls, jint processId)
{
    return statm(processId, 0);
}

JNIEXPORT void JNICALL Java_com_valmeren_util_system_Native_killProcess
  (JNIEnv *env, jclass cls, jint processId, jboolean force)
{
    kill((pid_t) processId, force ? SIGKILL : SIGTERM);
}

JNIEXPORT jboolean JNICALL Java_com_valmeren_util_system_Native_processExists
  (JNIEnv *env, jclass cls, jint processId)
{
    return processId > 0 && (kill((pid_t) processId, 0) == 0 || errno == EPERM);
}

/* ---------------------------------------------------------------- system */

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_Native_getPhysicalAddress
  (JNIEnv *env, jclass cls, jstring interfaceName)
{
    char path[512];
    char *name = utf(env, interfaceName);
    char *address;
    jstring result;
    snprintf(path, sizeof path, "/sys/class/net/%s/address", name);
    free(name);
    address = read_file(path);
    if (address == NULL) {
        return NULL;
    }
    address[strcspn(address, "\r\n")] = '\0';
    result = jstr(env, address);
    free(address);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_Native_createGuid
  (JNIEnv *env, jclass cls)
{
    unsigned char bytes[16];
    char guid[40];
    int i, o = 0;
    FILE *random = fopen("/dev/urandom", "r");
    if (random == NULL || fread(bytes, 1, sizeof bytes, random) != sizeof bytes) {
        if (random != NULL) fclose(random);
        return NULL;
    }
    fclose(random);
    bytes[6] = (bytes[6] & 0x0f) | 0x40; /* version 4: random */
    bytes[8] = (bytes[8] & 0x3f) | 0x80;
    for (i = 0; i < 16; i++) {
        if (i == 4 || i == 6 || i == 8 || i == 10) {
            guid[o++] = '-';
        }
        o += sprintf(guid + o, "%02x", bytes[i]);
    }
    return jstr(env, guid);
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_Native_getEnvValue
  (JNIEnv *env, jclass cls, jstring key)
{
    char *name = utf(env, key);
    jstring result = name == NULL ? NULL : jstr(env, getenv(name));
    free(name);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_valmeren_util_system_Native_getUsersFromDomain
  (JNIEnv *env, jclass cls)
{
    char **names = NULL;
    int count = 0, i;
    struct passwd *user;
    jobjectArray result;
    setpwent();
    while ((user = getpwent()) != NULL) {
        names = realloc(names, (count + 1) * sizeof *names);
        names[count++] = strdup(user->pw_name);
    }
    endpwent();
    result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, jstr(env, names[i]));
        free(names[i]);
    }
    free(names);
    return result;
}

/* ---------------------------------------------------------------- files and class paths */

JNIEXPORT jint JNICALL Java_com_valmeren_util_system_Native_writeToFileWithLock
  (JNIEnv *env, jclass cls, jstring fileName, jbyteArray data, jint length)
{
    char *name = utf(env, fileName);
    int fd = name == NULL ? -1 : open(name, O_WRONLY | O_CREAT, 0644);
    jsize size = (*env)->GetArrayLength(env, data);
    jbyte *bytes;
    int status = -1;
    free(name);
    if (fd < 0) {
        return -1;
    }
    if (length < size) {
        size = length < 0 ? 0 : length;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (flock(fd, LOCK_EX) == 0) {
        if (ftruncate(fd, 0) == 0 && write(fd, bytes, size) == size) {
            status = 0;
        }
        flock(fd, LOCK_UN);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    close(fd);
    return status;
}

static int is_jar(const struct dirent *entry)
{
    size_t length = strlen(entry->d_name);
    return length > 4 && strcmp(entry->d_name + length - 4, ".jar") == 0;
}

/* Appends the .jar files of installDir/lib, sorted by name. */
static void append_base_class_path(Text *text, const char *installDir)
{
    char lib[4096];
    char path[8192];
    struct dirent **entries;
    int count, i;
    snprintf(lib, sizeof lib, "%s/lib", installDir);
    count = scandir(lib, &entries, is_jar, alphasort);
    for (i = 0; i < count; i++) {
        snprintf(path, sizeof path, "%s/%s", lib, entries[i]->d_name);
        append_entry(text, path);
        free(entries[i]);
    }
    if (count >= 0) {
        free(entries);
    }
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_Native_getBaseMelvirelClassPath
  (JNIEnv *env, jclass cls, jstring installDir)
{
    Text text = {NULL, 0};
    char *dir = utf(env, installDir);
    append_base_class_path(&text, dir == NULL ? "" : dir);
    free(dir);
    return text_result(env, &text);
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_Native_getMelvirelClassPath
  (JNIEnv *env, jclass cls, jstring installDir)
{
    Text text = {NULL, 0};
    char file[4096];
    char *dir = utf(env, installDir);
    char *entries, *entry, *rest;
    append_base_class_path(&text, dir == NULL ? "" : dir);
    snprintf(file, sizeof file, "%s/config/bcp.classpath", dir == NULL ? "" : dir);
    free(dir);
    entries = read_file(file);
    if (entries != NULL) {
        for (entry = strtok_r(entries, PATH_SEPARATOR "\r\n", &rest); entry != NULL;
             entry = strtok_r(NULL, PATH_SEPARATOR "\r\n", &rest)) {
            append_entry(&text, entry);
        }
        free(entries);
    }
    return text_result(env, &text);
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_Native_getJDKHome
  (JNIEnv *env, jclass cls, jstring installDir)
{
    char path[4096];
    struct stat info;
    char *dir = utf(env, installDir);
    snprintf(path, sizeof path, "%s/jdk", dir == NULL ? "" : dir);
    free(dir);
    if (stat(path, &info) == 0 && S_ISDIR(info.st_mode)) {
        return jstr(env, path);
    }
    return jstr(env, getenv("JAVA_HOME"));
}

/* ---------------------------------------------------------------- registry stand-in */

/* A value of a key: its name, type and text. */
typedef struct Value {
    char *name;
    char *data;
    int type;
    struct Value *next;
} Value;

/* A key, by its root and path; kept for the life of the process. */
typedef struct Key {
    char *name;
    Value *values;
    struct Key *next;
} Key;

static Key *keys = NULL;
static Key *openedKey = NULL;

JNIEXPORT jboolean JNICALL Java_com_valmeren_util_system_Native_openKey
  (JNIEnv *env, jclass cls, jstring keyName, jstring keyPath, jstring userAction)
{
    char *root = utf(env, keyName), *path = utf(env, keyPath), *action = utf(env, userAction);
    char *name = malloc(strlen(root ? root : "") + strlen(path ? path : "") + 2);
    Key *key;
    sprintf(name, "%s\\%s", root ? root : "", path ? path : "");
    for (key = keys; key != NULL && strcmp(key->name, name) != 0; key = key->next) {
    }
    if (key == NULL && action != NULL && strcmp(action, "KEY_WRITE") == 0) {
        key = calloc(1, sizeof *key);
        key->name = strdup(name);
        key->next = keys;
        keys = key;
    }
    openedKey = key;
    free(root);
    free(path);
    free(action);
    free(name);
    return key != NULL;
}

JNIEXPORT void JNICALL Java_com_valmeren_util_system_Native_closeKey
  (JNIEnv *env, jclass cls)
{
    openedKey = NULL;
}

static Value *find_value(JNIEnv *env, jstring key)
{
    Value *value = NULL;
    char *name = utf(env, key);
    if (openedKey != NULL && name != NULL) {
        for (value = openedKey->values; value != NULL && strcmp(value->name, name) != 0;
             value = value->next) {
        }
    }
    free(name);
    return value;
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_Native_getKeyValue
  (JNIEnv *env, jclass cls, jstring key)
{
    Value *value = find_value(env, key);
    return value == NULL ? NULL : jstr(env, value->data);
}

JNIEXPORT jint JNICALL Java_com_valmeren_util_system_Native_getType
  (JNIEnv *env, jclass cls, jstring key)
{
    Value *value = find_value(env, key);
    return value == NULL ? 0 : value->type;
}

JNIEXPORT jboolean JNICALL Java_com_valmeren_util_system_Native_setKeyValue
  (JNIEnv *env, jclass cls, jstring key, jstring data, jint type)
{
    Value *value;
    if (openedKey == NULL || key == NULL) {
        return JNI_FALSE;
    }
    value = find_value(env, key);
    if (value == NULL) {
        value = calloc(1, sizeof *value);
        value->name = utf(env, key);
        value->next = openedKey->values;
        openedKey->values = value;
    }
    free(value->data);
    value->data = utf(env, data);
    value->type = type;
    return JNI_TRUE;
}

/* ---------------------------------------------------------------- LinuxSystemInformation */

/* Returns true when the OS information could not be read, as the Java class keeps it. */
JNIEXPORT jboolean JNICALL Java_com_valmeren_util_system_information_LinuxSystemInformation_GetVersion
  (JNIEnv *env, jobject self)
{
    struct utsname name;
    return uname(&name) != 0;
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_information_LinuxSystemInformation_GetOSDetails
  (JNIEnv *env, jobject self)
{
    struct utsname name;
    Text text = {NULL, 0};
    if (uname(&name) != 0) {
        return NULL;
    }
    append(&text, name.sysname);
    append(&text, " ");
    append(&text, name.release);
    append(&text, " ");
    append(&text, name.version);
    append(&text, " ");
    append(&text, name.machine);
    return text_result(env, &text);
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_information_LinuxSystemInformation_getBuild
  (JNIEnv *env, jobject self)
{
    struct utsname name;
    return uname(&name) != 0 ? NULL : jstr(env, name.release);
}

JNIEXPORT jstring JNICALL Java_com_valmeren_util_system_information_LinuxSystemInformation_getSP
  (JNIEnv *env, jobject self)
{
    struct utsname name;
    return uname(&name) != 0 ? NULL : jstr(env, name.version);
}

JNIEXPORT jint JNICALL Java_com_valmeren_util_system_information_LinuxSystemInformation_GetProcessorsCount
  (JNIEnv *env, jobject self)
{
    return (jint) sysconf(_SC_NPROCESSORS_ONLN);
}
