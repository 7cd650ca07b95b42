/*
 * Plain stand-in for the native library ntlogger, which writes to the Windows event log, a host
 * these machines lack. A registered source gets a handle; each event is written as one line,
 * "<source> <severity>: <message>", to Java's System.err.
 */
#include <jni.h>

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The registered sources; handle n is sources[n - 1], NULL once deregistered. */
static char **sources = NULL;
static int sourceCount = 0;

JNIEXPORT jint JNICALL Java_com_valmeren_util_eventlog_NTLogger_registerEventSource
  (JNIEnv *env, jobject self, jstring serverName, jstring sourceName, jstring dllName)
{
    const char *chars = (*env)->GetStringUTFChars(env, sourceName, NULL);
    sources = realloc(sources, (sourceCount + 1) * sizeof *sources);
    sources[sourceCount++] = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, sourceName, chars);
    return sourceCount;
}

static const char *severity_name(jint severity)
{
    switch (severity) {
    case 0: return "success";
    case 1: return "error";
    case 2: return "warning";
    case 4: return "information";
    default: return "unknown";
    }
}

JNIEXPORT void JNICALL Java_com_valmeren_util_eventlog_NTLogger_reportEvent
  (JNIEnv *env, jobject self, jint handle, jstring message, jint severity)
{
    jclass systemClass;
    jobject err;
    const char *chars;
    char *line;
    if (handle < 1 || handle > sourceCount || sources[handle - 1] == NULL) {
        return;
    }
    chars = message == NULL ? "null" : (*env)->GetStringUTFChars(env, message, NULL);
    line = malloc(strlen(sources[handle - 1]) + strlen(chars) + 32);
    sprintf(line, "%s %s: %s", sources[handle - 1], severity_name(severity), chars);
    if (message != NULL) {
        (*env)->ReleaseStringUTFChars(env, message, chars);
    }
    systemClass = (*env)->FindClass(env, "java/lang/System");
    err = (*env)->GetStaticObjectField(env, systemClass,
            (*env)->GetStaticFieldID(env, systemClass, "err", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, err,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, line));
    free(line);
}

JNIEXPORT void JNICALL Java_com_valmeren_util_eventlog_NTLogger_deregisterEventSource
  (JNIEnv *env, jobject self, jint handle)
{
    if (handle >= 1 && handle <= sourceCount) {
        free(sources[handle - 1]);
        sources[handle - 1] = NULL;
    }
}
