/*
 * Stand-in for the native library LSWifiConfig (libLSWifiConfig.so) of
 * com.calrovia.wificonfig.LSWifiConfig, which the project does not hold.
 *
 * startConfig sends the SSID and password, as one UDP datagram
 * [ssid length][ssid][password length][password], every half second to the
 * address of the setting lswificonfig.host (a Java system property, default
 * the broadcast address 255.255.255.255) and port lswificonfig.port (default
 * 7681). A device that takes them answers with one byte: 0 when it joined
 * the network, any other value when it could not. The library then calls
 * LSWifiConfig.handler with 0 (Success) or 2 (Error); when nothing answers
 * within the timeout (seconds, setNativeTimeoutTime, default 60) it calls
 * it with 1 (TimeOut). stopConfig ends a run without a callback.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <poll.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define DEFAULT_TIMEOUT 60
#define DEFAULT_HOST "255.255.255.255"
#define DEFAULT_PORT 7681

static JavaVM *vm;
static volatile int timeout_seconds = DEFAULT_TIMEOUT;
static volatile int generation; /* a run whose number is no longer current was stopped */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

struct run {
	jclass owner;
	int number;
	int timeout;
	struct sockaddr_in to;
	unsigned char frame[2 + 255 + 255];
	size_t frame_length;
};

static long now_ms(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000L + t.tv_nsec / 1000000L;
}

static int current(int number) {
	int same;
	pthread_mutex_lock(&lock);
	same = number == generation;
	pthread_mutex_unlock(&lock);
	return same;
}

static void *configure(void *arg) {
	struct run *r = arg;
	JNIEnv *env;
	int code = 1;
	int on = 1;
	long deadline = now_ms() + r->timeout * 1000L;
	int fd = socket(AF_INET, SOCK_DGRAM, 0);

	if (fd < 0) {
		code = 2;
	} else {
		setsockopt(fd, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
		while (current(r->number)) {
			long left = deadline - now_ms();
			struct pollfd p = { fd, POLLIN, 0 };
			unsigned char answer[16];
			if (left <= 0) {
				break;
			}
			sendto(fd, r->frame, r->frame_length, 0, (struct sockaddr *) &r->to, sizeof r->to);
			if (poll(&p, 1, left < 500 ? (int) left : 500) > 0
					&& recv(fd, answer, sizeof answer, 0) >= 1) {
				code = answer[0] == 0 ? 0 : 2;
				break;
			}
		}
		close(fd);
	}

	if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) == JNI_OK) {
		if (current(r->number)) {
			jmethodID handler = (*env)->GetStaticMethodID(env, r->owner, "handler", "(I)V");
			if (handler != NULL) {
				(*env)->CallStaticVoidMethod(env, r->owner, handler, code);
			}
			(*env)->ExceptionClear(env);
		}
		(*env)->DeleteGlobalRef(env, r->owner);
		(*vm)->DetachCurrentThread(vm);
	}
	free(r);
	return NULL;
}

/* A Java system property, or the default when it is not set. */
static void property(JNIEnv *env, const char *name, const char *fallback, char *out, size_t size) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
	const char *chars = value == NULL ? NULL : (*env)->GetStringUTFChars(env, value, NULL);
	strncpy(out, chars == NULL ? fallback : chars, size - 1);
	out[size - 1] = 0;
	if (chars != NULL) {
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
}

static size_t put(unsigned char *at, JNIEnv *env, jstring text) {
	const char *chars = text == NULL ? "" : (*env)->GetStringUTFChars(env, text, NULL);
	size_t length = strlen(chars);
	if (length > 255) {
		length = 255;
	}
	at[0] = (unsigned char) length;
	memcpy(at + 1, chars, length);
	if (text != NULL) {
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
	return 1 + length;
}

JNIEXPORT void JNICALL Java_com_calrovia_wificonfig_LSWifiConfig_stop(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&lock);
	generation++;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_calrovia_wificonfig_LSWifiConfig_reset(JNIEnv *env, jclass owner) {
	Java_com_calrovia_wificonfig_LSWifiConfig_stop(env, NULL);
	timeout_seconds = DEFAULT_TIMEOUT;
}

JNIEXPORT void JNICALL Java_com_calrovia_wificonfig_LSWifiConfig_start(JNIEnv *env, jobject self, jstring ssid, jstring passwd) {
	char host[64], port[16];
	pthread_t thread;
	struct run *r = calloc(1, sizeof *r);

	(*env)->GetJavaVM(env, &vm);
	property(env, "lswificonfig.host", DEFAULT_HOST, host, sizeof host);
	property(env, "lswificonfig.port", "", port, sizeof port);
	r->to.sin_family = AF_INET;
	r->to.sin_port = htons(port[0] ? atoi(port) : DEFAULT_PORT);
	inet_pton(AF_INET, host, &r->to.sin_addr);
	r->frame_length = put(r->frame, env, ssid);
	r->frame_length += put(r->frame + r->frame_length, env, passwd);
	r->timeout = timeout_seconds;
	r->owner = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, self));

	/* a new run replaces the one going on */
	pthread_mutex_lock(&lock);
	r->number = ++generation;
	pthread_mutex_unlock(&lock);
	if (pthread_create(&thread, NULL, configure, r) == 0) {
		pthread_detach(thread);
	} else {
		(*env)->DeleteGlobalRef(env, r->owner);
		free(r);
	}
}

JNIEXPORT jstring JNICALL Java_com_calrovia_wificonfig_LSWifiConfig_version(JNIEnv *env, jclass owner) {
	return (*env)->NewStringUTF(env, "stand-in 1.0");
}

JNIEXPORT jint JNICALL Java_com_calrovia_wificonfig_LSWifiConfig_getNativeTimeoutTime(JNIEnv *env, jobject self) {
	return timeout_seconds;
}

JNIEXPORT void JNICALL Java_com_calrovia_wificonfig_LSWifiConfig_setNativeTimeoutTime(JNIEnv *env, jobject self, jint time) {
	timeout_seconds = time;
}
