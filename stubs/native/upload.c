/*
 * Stand-in for the native upload library libupload.so (JNI of tv.galsania.onlinegrading.upload.UploadInterface),
 * which cannot be had. An upload copies the file, on its own thread, into the upload store (Java system property
 * "upload.store", default "target/uploads") as <uid>_<uploadId>; it is written under a ".part" name and renamed
 * when complete. Statuses: 1 uploading, 6 done, 2 failed to start, 5 stopped or failed; progress 0..100.
 */
#define _FILE_OFFSET_BITS 64
#include <jni.h>
#include <errno.h>
#include <limits.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

typedef struct upload {
    char *path;
    char part[4112];
    char dest[4096];
    int status;
    float progress;
    int speed;
    char errmsg[256];
    long long upload_id;
    volatile int stop;
    int running;
    pthread_t thread;
    struct upload *next;
} upload_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static upload_t *uploads;
static int initialized;
static long long user_id;
static long long last_id;
static char store[4000];

static double now_seconds(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static int make_dirs(const char *dir) {
    char buf[4000];
    snprintf(buf, sizeof buf, "%s", dir);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            if (mkdir(buf, 0755) != 0 && errno != EEXIST) return -1;
            *p = '/';
        }
    }
    return mkdir(buf, 0755) != 0 && errno != EEXIST ? -1 : 0;
}

static void finish(upload_t *u, int status, const char *msg) {
    pthread_mutex_lock(&lock);
    u->status = status;
    snprintf(u->errmsg, sizeof u->errmsg, "%s", msg);
    pthread_mutex_unlock(&lock);
}

static void *copy_file(void *arg) {
    upload_t *u = arg;
    FILE *in = fopen(u->path, "rb");
    FILE *out = in ? fopen(u->part, "wb") : NULL;
    struct stat st;
    if (!in || !out || fstat(fileno(in), &st) != 0) {
        const char *msg = strerror(errno);
        if (in) fclose(in);
        if (out) fclose(out);
        unlink(u->part);
        finish(u, 5, msg);
        return NULL;
    }
    long long size = st.st_size, done = 0;
    double start = now_seconds();
    char buf[65536];
    size_t n;
    int failed = 0;
    while (!u->stop && (n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            failed = 1;
            break;
        }
        done += n;
        double elapsed = now_seconds() - start;
        pthread_mutex_lock(&lock);
        u->progress = size > 0 ? (float) (done * 100.0 / size) : 100;
        double speed = done / (elapsed > 1e-3 ? elapsed : 1e-3);
        u->speed = speed < INT_MAX ? (int) speed : INT_MAX;
        pthread_mutex_unlock(&lock);
    }
    failed |= ferror(in);
    fclose(in);
    failed |= fclose(out) != 0;
    if (u->stop || failed || rename(u->part, u->dest) != 0) {
        unlink(u->part);
        finish(u, 5, u->stop ? "stopped" : "copy failed");
        return NULL;
    }
    pthread_mutex_lock(&lock);
    u->progress = 100;
    pthread_mutex_unlock(&lock);
    finish(u, 6, "");
    return NULL;
}

/* Called with lock held. */
static upload_t *find(const char *path) {
    for (upload_t *u = uploads; u; u = u->next) {
        if (strcmp(u->path, path) == 0) return u;
    }
    return NULL;
}

/* Called without lock; u must already be unlinked from the list or about to be freed with it. */
static void stop_and_join(upload_t *u) {
    u->stop = 1;
    if (u->running) {
        pthread_join(u->thread, NULL);
        u->running = 0;
    }
}

static void remove_upload(const char *path) {
    pthread_mutex_lock(&lock);
    upload_t **link = &uploads;
    while (*link && strcmp((*link)->path, path) != 0) link = &(*link)->next;
    upload_t *u = *link;
    if (u) *link = u->next;
    pthread_mutex_unlock(&lock);
    if (u) {
        stop_and_join(u);
        free(u->path);
        free(u);
    }
}

JNIEXPORT jboolean JNICALL Java_tv_galsania_onlinegrading_upload_UploadInterface_init(JNIEnv *env, jclass cls, jlong uid) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "upload.store");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
    const char *dir = value ? (*env)->GetStringUTFChars(env, value, NULL) : "target/uploads";
    pthread_mutex_lock(&lock);
    snprintf(store, sizeof store, "%s", dir);
    initialized = make_dirs(store) == 0;
    user_id = uid;
    int ok = initialized;
    pthread_mutex_unlock(&lock);
    if (value) (*env)->ReleaseStringUTFChars(env, value, dir);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_tv_galsania_onlinegrading_upload_UploadInterface_uninit(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    upload_t *list = uploads;
    uploads = NULL;
    initialized = 0;
    pthread_mutex_unlock(&lock);
    while (list) {
        upload_t *next = list->next;
        stop_and_join(list);
        free(list->path);
        free(list);
        list = next;
    }
}

JNIEXPORT jboolean JNICALL Java_tv_galsania_onlinegrading_upload_UploadInterface_startUploadFile(JNIEnv *env, jclass cls, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&lock);
    upload_t *old = find(path);
    int busy = old && old->status == 1;
    pthread_mutex_unlock(&lock);
    if (busy) {
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        return JNI_TRUE;
    }
    remove_upload(path);

    upload_t *u = calloc(1, sizeof *u);
    u->path = strdup(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    pthread_mutex_lock(&lock);
    long long id = (long long) ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
    u->upload_id = last_id = id > last_id ? id : last_id + 1;
    snprintf(u->dest, sizeof u->dest, "%s/%lld_%lld", store, user_id, u->upload_id);
    snprintf(u->part, sizeof u->part, "%s.part", u->dest);
    u->status = 1;
    if (!initialized) {
        u->status = 2;
        snprintf(u->errmsg, sizeof u->errmsg, "not initialised");
    } else if (access(u->path, R_OK) != 0) {
        u->status = 2;
        snprintf(u->errmsg, sizeof u->errmsg, "%s", strerror(errno));
    } else if (pthread_create(&u->thread, NULL, copy_file, u) != 0) {
        u->status = 2;
        snprintf(u->errmsg, sizeof u->errmsg, "cannot start upload thread");
    } else {
        u->running = 1;
    }
    if (u->status == 2) u->upload_id = 0;
    u->next = uploads;
    uploads = u;
    int ok = u->status == 1;
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_tv_galsania_onlinegrading_upload_UploadInterface_getUploadStatus(JNIEnv *env, jclass cls, jstring jpath, jobject info) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&lock);
    upload_t *u = find(path);
    upload_t copy;
    if (u) copy = *u;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!u) return JNI_FALSE;

    jclass type = (*env)->GetObjectClass(env, info);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, type, "setStatus", "(I)V"), (jint) copy.status);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, type, "setProgress", "(F)V"), (jfloat) copy.progress);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, type, "setSpeed", "(I)V"), (jint) copy.speed);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, type, "setErrmsg", "(Ljava/lang/String;)V"),
            copy.errmsg[0] ? (*env)->NewStringUTF(env, copy.errmsg) : NULL);
    (*env)->CallVoidMethod(env, info, (*env)->GetMethodID(env, type, "setUploadId", "(J)V"),
            (jlong) (copy.status == 6 ? copy.upload_id : 0));
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_tv_galsania_onlinegrading_upload_UploadInterface_stopUploadFile(JNIEnv *env, jclass cls, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&lock);
    upload_t *u = find(path);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!u) return JNI_FALSE;
    /* the entry stays listed (status 5) until the path is started again or uninit runs, both on this thread */
    stop_and_join(u);
    return JNI_TRUE;
}
