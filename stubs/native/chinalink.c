/*
 * Stand-in for the vendor's platform client library (libchinalink): every native method of
 * x.Studio.Core.OnlineService. It is a plain in-process stand-in of the platform, its servers and
 * its cameras, not the vendor's protocol.
 *
 * - Users, groups, devices and LAN devices come from a data file (system property
 *   stub.platform.data, see stubs/platform.txt for its lines).
 * - Each call and camera command is appended, with its arguments, to a log file (system property
 *   stub.platform.log), one line each, so that a test can read what the app asked for.
 * - Answers go back through the service's CallbackFunFor... methods, as the Java side expects.
 * - A new service object is a new app process: the session, the open calls and the stream are
 *   dropped and the data file is read again.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include "frame.h"

#define MAX_ITEMS 64
#define NAME_LEN 64

struct user { char name[NAME_LEN], password[NAME_LEN]; };
struct group { long id, parent; char name[NAME_LEN]; };
struct device { char id[NAME_LEN], alias[NAME_LEN], flag[NAME_LEN]; long group; int channels, online; };
struct lan { char id[NAME_LEN], type[NAME_LEN]; int hkid, channels; };
struct call { char id[NAME_LEN], device[NAME_LEN]; int channel, open; };

static struct user users[MAX_ITEMS];
static struct group groups[MAX_ITEMS];
static struct device devices[MAX_ITEMS];
static struct lan lans[MAX_ITEMS];
static struct call calls[MAX_ITEMS];
static int user_count, group_count, device_count, lan_count, call_count;
static int logged_in, next_call = 1;
static char log_path[512] = "platform.log";

static JavaVM *vm;
static jobject service;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t stream_thread;
static volatile int streaming;

static void property(JNIEnv *env, const char *name, char *out, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, name));
    if (value != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", text);
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
}

static void note(const char *format, ...) {
    FILE *file = fopen(log_path, "a");
    if (file == NULL)
        return;
    va_list args;
    va_start(args, format);
    vfprintf(file, format, args);
    va_end(args);
    fputc('\n', file);
    fclose(file);
}

static void read_data(const char *path) {
    user_count = group_count = device_count = lan_count = 0;
    FILE *file = fopen(path, "r");
    if (file == NULL)
        return;
    char line[512], state[16];
    while (fgets(line, sizeof line, file) != NULL) {
        if (strncmp(line, "user ", 5) == 0 && user_count < MAX_ITEMS) {
            struct user *u = &users[user_count];
            if (sscanf(line + 5, "%63s %63s", u->name, u->password) == 2)
                user_count++;
        } else if (strncmp(line, "group ", 6) == 0 && group_count < MAX_ITEMS) {
            struct group *g = &groups[group_count];
            if (sscanf(line + 6, "%ld %ld %63s", &g->id, &g->parent, g->name) == 3)
                group_count++;
        } else if (strncmp(line, "device ", 7) == 0 && device_count < MAX_ITEMS) {
            struct device *d = &devices[device_count];
            if (sscanf(line + 7, "%63s %63s %63s %ld %d %15s", d->id, d->alias, d->flag, &d->group,
                    &d->channels, state) == 6) {
                d->online = strcmp(state, "online") == 0;
                device_count++;
            }
        } else if (strncmp(line, "lan ", 4) == 0 && lan_count < MAX_ITEMS) {
            struct lan *l = &lans[lan_count];
            if (sscanf(line + 4, "%63s %63s %d %d", l->id, l->type, &l->hkid, &l->channels) == 4)
                lan_count++;
        }
    }
    fclose(file);
}

static void stop_stream(void) {
    if (streaming) {
        streaming = 0;
        pthread_join(stream_thread, NULL);
    }
}

/* Called first by every native: a new service object starts a new platform session. */
static void enter(JNIEnv *env, jobject self) {
    if (service != NULL && (*env)->IsSameObject(env, service, self))
        return;
    stop_stream();
    if (service != NULL)
        (*env)->DeleteGlobalRef(env, service);
    service = (*env)->NewGlobalRef(env, self);
    (*env)->GetJavaVM(env, &vm);
    char data[512] = "stubs/platform.txt";
    property(env, "stub.platform.data", data, sizeof data);
    property(env, "stub.platform.log", log_path, sizeof log_path);
    pthread_mutex_lock(&lock);
    read_data(data);
    logged_in = 0;
    call_count = 0;
    next_call = 1;
    pthread_mutex_unlock(&lock);
}

static void callback(JNIEnv *env, const char *name, const char *signature, ...) {
    jclass type = (*env)->GetObjectClass(env, service);
    jmethodID method = (*env)->GetMethodID(env, type, name, signature);
    va_list args;
    va_start(args, signature);
    (*env)->CallVoidMethodV(env, service, method, args);
    va_end(args);
}

static struct device *find_device(const char *id) {
    for (int i = 0; i < device_count; i++)
        if (strcmp(devices[i].id, id) == 0)
            return &devices[i];
    return NULL;
}

static struct lan *find_lan(int hkid) {
    for (int i = 0; i < lan_count; i++)
        if (lans[i].hkid == hkid)
            return &lans[i];
    return NULL;
}

static int known_online(JNIEnv *env, jstring id) {
    const char *text = (*env)->GetStringUTFChars(env, id, NULL);
    struct device *d = find_device(text);
    (*env)->ReleaseStringUTFChars(env, id, text);
    return d != NULL && d->online ? 0 : -1;
}

static struct call *open_call(const char *device, int channel) {
    pthread_mutex_lock(&lock);
    struct call *c = NULL;
    for (int i = 0; i < call_count && c == NULL; i++)
        if (!calls[i].open)
            c = &calls[i];
    if (c == NULL && call_count < MAX_ITEMS)
        c = &calls[call_count++];
    if (c != NULL) {
        snprintf(c->id, NAME_LEN, "call-%d", next_call++);
        snprintf(c->device, NAME_LEN, "%s", device);
        c->channel = channel;
        c->open = 0;
    }
    pthread_mutex_unlock(&lock);
    return c;
}

static int close_call(const char *device, const char *id) {
    int result = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < call_count; i++) {
        if (calls[i].open && strcmp(calls[i].id, id) == 0
                && (device == NULL || strcmp(calls[i].device, device) == 0)) {
            calls[i].open = 0;
            result = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* The stand-in camera: a frame of each open call every 100 ms, a key frame every tenth. */
static void *stream(void *unused) {
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK)
        return NULL;
    unsigned int number = 0;
    while (streaming) {
        struct call current[MAX_ITEMS];
        int count = 0;
        pthread_mutex_lock(&lock);
        for (int i = 0; i < call_count; i++)
            if (calls[i].open)
                current[count++] = calls[i];
        pthread_mutex_unlock(&lock);
        for (int i = 0; i < count && streaming; i++) {
            unsigned char frame[FRAME_MAX];
            memcpy(frame, FRAME_MAGIC, 4);
            frame[4] = number & 0xff;
            frame[5] = number >> 8 & 0xff;
            frame[6] = number >> 16 & 0xff;
            frame[7] = number >> 24 & 0xff;
            frame[8] = current[i].channel;
            frame[9] = number % 10 == 0;
            size_t length = strlen(current[i].device);
            if (length > FRAME_MAX - FRAME_HEADER)
                length = FRAME_MAX - FRAME_HEADER;
            memcpy(frame + FRAME_HEADER, current[i].device, length);
            int size = FRAME_HEADER + (int) length;
            jbyteArray buffer = (*env)->NewByteArray(env, size);
            (*env)->SetByteArrayRegion(env, buffer, 0, size, (jbyte *) frame);
            callback(env, "CallbackFunForDataServer", "([BIIIII)V", buffer, size, 5, 2,
                    frame[9] ? 2 : 0, 0);
            (*env)->DeleteLocalRef(env, buffer);
            if ((*env)->ExceptionCheck(env))
                (*env)->ExceptionClear(env);
        }
        number++;
        usleep(100 * 1000);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void end_session(void) {
    stop_stream();
    pthread_mutex_lock(&lock);
    call_count = 0;
    logged_in = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_StartLogin(JNIEnv *env, jobject self,
        jstring name, jstring password, jstring host) {
    enter(env, self);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *p = (*env)->GetStringUTFChars(env, password, NULL);
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    note("StartLogin %s %s", n, h);
    int result = 13;
    if (strcmp(h, "127.0.0.1") != 0 && strcmp(h, "localhost") != 0) {
        result = 3;
    } else {
        for (int i = 0; i < user_count; i++)
            if (strcmp(users[i].name, n) == 0)
                result = strcmp(users[i].password, p) == 0 ? 0 : 1;
    }
    logged_in = result == 0;
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, password, p);
    (*env)->ReleaseStringUTFChars(env, host, h);
    callback(env, "CallbackFunForLogin", "(I)V", result);
    return 0;
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_RegionMonServer(JNIEnv *env, jobject self) {
    enter(env, self);
    note("RegionMonServer");
    callback(env, "CallbackFunForRegionMonServer", "(I)V", logged_in ? 1 : 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_GetItem(JNIEnv *env, jobject self,
        jint parent) {
    enter(env, self);
    note("GetItem %d", parent);
    char records[MAX_ITEMS * 2][512];
    int count = 0;
    for (int i = 0; i < group_count; i++)
        if (groups[i].parent == parent)
            snprintf(records[count++], 512,
                    "formid%%equal%%%ld%%comma%%parendid%%equal%%%ld%%comma%%formanme%%equal%%%s"
                    "%%comma%%type%%equal%%1", groups[i].id, groups[i].parent, groups[i].name);
    for (int i = 0; i < device_count; i++)
        if (devices[i].group == parent)
            snprintf(records[count++], 512,
                    "devid%%equal%%%s%%comma%%alias%%equal%%%s%%comma%%DevFlag%%equal%%%s"
                    "%%comma%%formid%%equal%%%ld%%comma%%Count%%equal%%%d%%comma%%type%%equal%%2",
                    devices[i].id, devices[i].alias, devices[i].flag, devices[i].group,
                    devices[i].channels);
    if (count == 0) {
        jbyteArray empty = (*env)->NewByteArray(env, 0);
        callback(env, "CallbackFunForGetItem", "([BI)V", empty, 0);
        return 0;
    }
    for (int i = 0; i < count; i++) {
        int size = (int) strlen(records[i]);
        jbyteArray buffer = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, buffer, 0, size, (jbyte *) records[i]);
        callback(env, "CallbackFunForGetItem", "([BI)V", buffer, count - 1 - i);
        (*env)->DeleteLocalRef(env, buffer);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_GetItemState(JNIEnv *env, jobject self,
        jint parent) {
    enter(env, self);
    note("GetItemState %d", parent);
    int count = 0;
    for (int i = 0; i < device_count; i++)
        if (devices[i].group == parent && devices[i].online)
            count++;
    jobjectArray ids = (*env)->NewObjectArray(env, count,
            (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0, k = 0; i < device_count; i++)
        if (devices[i].group == parent && devices[i].online)
            (*env)->SetObjectArrayElement(env, ids, k++, (*env)->NewStringUTF(env, devices[i].id));
    callback(env, "CallbackFunForGetItemState", "([Ljava/lang/String;I)V", ids, count);
    return 0;
}

JNIEXPORT jstring JNICALL Java_x_Studio_Core_OnlineService_DoInvite(JNIEnv *env, jobject self,
        jstring device, jstring type, jint channel) {
    enter(env, self);
    const char *d = (*env)->GetStringUTFChars(env, device, NULL);
    const char *t = (*env)->GetStringUTFChars(env, type, NULL);
    note("DoInvite %s %s %d", d, t, channel);
    struct device *known = find_device(d);
    struct call *c = open_call(d, channel);
    jstring id = c != NULL ? (*env)->NewStringUTF(env, c->id) : NULL;
    int online = known != NULL && known->online && c != NULL;
    if (online)
        c->open = 1;
    (*env)->ReleaseStringUTFChars(env, type, t);
    (*env)->ReleaseStringUTFChars(env, device, d);
    callback(env, "CallbackFunForDoInvite", "(Ljava/lang/String;I)V", device, online ? 1 : 4);
    return id;
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_RegionDataServer(JNIEnv *env, jobject self) {
    enter(env, self);
    note("RegionDataServer");
    if (!streaming) {
        streaming = 1;
        pthread_create(&stream_thread, NULL, stream, NULL);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_DoMonCloseDialog(JNIEnv *env, jobject self,
        jstring device, jstring id) {
    enter(env, self);
    const char *d = (*env)->GetStringUTFChars(env, device, NULL);
    const char *i = (*env)->GetStringUTFChars(env, id, NULL);
    note("DoMonCloseDialog %s %s", d, i);
    int result = close_call(d, i);
    (*env)->ReleaseStringUTFChars(env, device, d);
    (*env)->ReleaseStringUTFChars(env, id, i);
    return result;
}

static jint command(JNIEnv *env, jobject self, const char *name, jstring device, int a, int b) {
    enter(env, self);
    const char *d = (*env)->GetStringUTFChars(env, device, NULL);
    note("%s %s %d %d", name, d, a, b);
    (*env)->ReleaseStringUTFChars(env, device, d);
    return known_online(env, device);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_SetPTZ(JNIEnv *env, jobject self,
        jstring device, jint x, jint y) {
    return command(env, self, "SetPTZ", device, x, y);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_SetFU(JNIEnv *env, jobject self,
        jstring device, jint focal, jint channel) {
    return command(env, self, "SetFU", device, focal, channel);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_AutoControl(JNIEnv *env, jobject self,
        jstring device, jint direction, jint channel) {
    return command(env, self, "AutoControl", device, direction, channel);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_Preset(JNIEnv *env, jobject self,
        jstring device, jint type, jint index) {
    return command(env, self, "Preset", device, type, index);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_QuitSysm(JNIEnv *env, jobject self) {
    enter(env, self);
    note("QuitSysm");
    end_session();
    return 0;
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_LanInit(JNIEnv *env, jobject self) {
    enter(env, self);
    note("LanInit");
    return 0;
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_LanPresent(JNIEnv *env, jobject self) {
    enter(env, self);
    note("LanPresent");
    for (int i = 0; i < lan_count; i++)
        callback(env, "CallbackFunForLanDate", "(Ljava/lang/String;Ljava/lang/String;III)V",
                (*env)->NewStringUTF(env, lans[i].id), (*env)->NewStringUTF(env, lans[i].type),
                lans[i].hkid, lans[i].channels, 1);
    return 0;
}

JNIEXPORT jstring JNICALL Java_x_Studio_Core_OnlineService_DoLanInvite(JNIEnv *env, jobject self,
        jint hkid, jstring type, jint channel) {
    enter(env, self);
    const char *t = (*env)->GetStringUTFChars(env, type, NULL);
    note("DoLanInvite %d %s %d", hkid, t, channel);
    (*env)->ReleaseStringUTFChars(env, type, t);
    struct lan *known = find_lan(hkid);
    if (known == NULL)
        return NULL;
    struct call *c = open_call(known->id, channel);
    if (c == NULL)
        return NULL;
    c->open = 1;
    return (*env)->NewStringUTF(env, c->id);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_DoLanClose(JNIEnv *env, jobject self,
        jstring id) {
    enter(env, self);
    const char *i = (*env)->GetStringUTFChars(env, id, NULL);
    note("DoLanClose %s", i);
    int result = close_call(NULL, i);
    (*env)->ReleaseStringUTFChars(env, id, i);
    return result;
}

static jint lan_command(JNIEnv *env, jobject self, const char *name, int hkid, int a, int b) {
    enter(env, self);
    note("%s %d %d %d", name, hkid, a, b);
    return find_lan(hkid) != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_LanSetPTZ(JNIEnv *env, jobject self,
        jint hkid, jint x, jint y) {
    return lan_command(env, self, "LanSetPTZ", hkid, x, y);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_LanSetFU(JNIEnv *env, jobject self,
        jint hkid, jint focal, jint channel) {
    return lan_command(env, self, "LanSetFU", hkid, focal, channel);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_LanAutoControl(JNIEnv *env, jobject self,
        jint hkid, jint direction, jint channel) {
    return lan_command(env, self, "LanAutoControl", hkid, direction, channel);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_LanPreset(JNIEnv *env, jobject self,
        jint hkid, jint type, jint index) {
    return lan_command(env, self, "LanPreset", hkid, type, index);
}

JNIEXPORT jint JNICALL Java_x_Studio_Core_OnlineService_QuitLan(JNIEnv *env, jobject self) {
    enter(env, self);
    note("QuitLan");
    end_session();
    return 0;
}
