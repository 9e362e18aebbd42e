/*
 * Stand-in for the native LDWS library (libLDWS.so), the lane-departure and moving-object vision
 * engine that com.zaldanor.LDWS.CameraPreview calls. It is not that engine: it is a plain JNI
 * library with only the five natives the app calls, so that the app's code runs on this machine.
 *
 * It works from the frames it is given (NV21, only the Y plane is read):
 * - lanes: on a near and a far row of the frame, the centre of the brightest pixels in the left
 *   and in the right half, if they stand out from the row's mean, are the lane points (reported in
 *   the screen size given to init). The car is at the frame's centre; it departs when it is off
 *   the lane's centre by more than a quarter of the lane's width (category 0x400).
 * - motion: the frame is cut into a grid of cells; a cell moved when its mean brightness changed
 *   since the previous frame; the moved cells are counted in the left, middle and right thirds.
 * The camera and vehicle parameters given to init are accepted and not used.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define GRID_X 24
#define GRID_Y 18
#define CELL_CHANGE 24
#define LANE_CONTRAST 48

static int screen_w = 320, screen_h = 240;
static int prev_cells[GRID_Y][GRID_X], have_prev;
static int lane[4][2]; /* far left, far right, near left, near right (screen coordinates) */
static int lane_found, violation;
static int motion[3];

/* Centre x of the brightest pixels of row y in [x0, x1), or -1 if nothing stands out. */
static int bright_centre(const unsigned char *y_plane, int w, int y, int x0, int x1, int mean)
{
	const unsigned char *row = y_plane + (long)y * w;
	int max = 0, x, sum = 0, n = 0;
	for (x = x0; x < x1; x++)
		if (row[x] > max)
			max = row[x];
	if (max < mean + LANE_CONTRAST)
		return -1;
	for (x = x0; x < x1; x++)
		if (row[x] >= max - 8) {
			sum += x;
			n++;
		}
	return sum / n;
}

static void find_lanes(const unsigned char *y_plane, int w, int h)
{
	int rows[2] = { h * 60 / 100, h * 85 / 100 }, found[4], i, x;
	for (i = 0; i < 2; i++) {
		long total = 0;
		for (x = 0; x < w; x++)
			total += y_plane[(long)rows[i] * w + x];
		found[i * 2] = bright_centre(y_plane, w, rows[i], 0, w / 2, (int)(total / w));
		found[i * 2 + 1] = bright_centre(y_plane, w, rows[i], w / 2, w, (int)(total / w));
	}
	lane_found = found[0] >= 0 && found[1] >= 0 && found[2] >= 0 && found[3] >= 0;
	if (!lane_found) {
		violation = 0;
		return;
	}
	for (i = 0; i < 4; i++) {
		lane[i][0] = found[i] * screen_w / w;
		lane[i][1] = rows[i / 2] * screen_h / h;
	}
	violation = abs(w - (found[2] + found[3])) * 2 > found[3] - found[2];
}

static void count_motion(const unsigned char *y_plane, int w, int h)
{
	int gx, gy, x, y;
	memset(motion, 0, sizeof motion);
	for (gy = 0; gy < GRID_Y; gy++)
		for (gx = 0; gx < GRID_X; gx++) {
			long sum = 0, n = 0;
			for (y = gy * h / GRID_Y; y < (gy + 1) * h / GRID_Y; y += 2)
				for (x = gx * w / GRID_X; x < (gx + 1) * w / GRID_X; x += 2) {
					sum += y_plane[(long)y * w + x];
					n++;
				}
			int mean = n ? (int)(sum / n) : 0;
			if (have_prev && abs(mean - prev_cells[gy][gx]) > CELL_CHANGE)
				motion[gx * 3 / GRID_X]++;
			prev_cells[gy][gx] = mean;
		}
	have_prev = 1;
}

static void set_int(JNIEnv *env, jobject obj, const char *name, int value)
{
	(*env)->SetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"), value);
}

static void set_point(JNIEnv *env, jobject status, const char *name, int *xy)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, status), name, "Landroid/graphics/Point;");
	jobject point = (*env)->GetObjectField(env, status, id);
	set_int(env, point, "x", xy[0]);
	set_int(env, point, "y", xy[1]);
	(*env)->DeleteLocalRef(env, point);
}

static void set_bool(JNIEnv *env, jobject obj, const char *name, int value)
{
	(*env)->SetBooleanField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Z"),
			value ? JNI_TRUE : JNI_FALSE);
}

JNIEXPORT void JNICALL Java_com_zaldanor_LDWS_CameraPreview_init(JNIEnv *env, jobject self, jint width, jint height,
		jfloat fx, jfloat fy, jfloat cx, jfloat cy, jfloat vehicle_width, jfloat vehicle_height)
{
	screen_w = width;
	screen_h = height;
	have_prev = 0;
	lane_found = 0;
	violation = 0;
	memset(lane, 0, sizeof lane);
	memset(motion, 0, sizeof motion);
}

JNIEXPORT jboolean JNICALL Java_com_zaldanor_LDWS_CameraPreview_process(JNIEnv *env, jobject self, jbyteArray yuv,
		jint width, jint height, jint option)
{
	if (yuv == NULL || width < GRID_X || height < GRID_Y || (*env)->GetArrayLength(env, yuv) < width * height)
		return JNI_FALSE;
	unsigned char *y_plane = (unsigned char *)(*env)->GetByteArrayElements(env, yuv, NULL);
	if (option & 1)
		find_lanes(y_plane, width, height);
	if (option & 2)
		count_motion(y_plane, width, height);
	(*env)->ReleaseByteArrayElements(env, yuv, (jbyte *)y_plane, JNI_ABORT);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_zaldanor_LDWS_CameraPreview_getLDWSStatus(JNIEnv *env, jobject self, jobject status)
{
	set_point(env, status, "farLeft", lane[0]);
	set_point(env, status, "farRight", lane[1]);
	set_point(env, status, "nearLeft", lane[2]);
	set_point(env, status, "nearRight", lane[3]);
	set_bool(env, status, "isStableTrackingLane", lane_found);
	set_bool(env, status, "isViolation", violation);
	set_int(env, status, "iViolationCategory", violation ? 0x400 : 0);
	return lane_found ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zaldanor_LDWS_CameraPreview_getMODStatus(JNIEnv *env, jobject self, jobject status)
{
	set_int(env, status, "iLeftMotionCnt", motion[0]);
	set_int(env, status, "iMidMotionCnt", motion[1]);
	set_int(env, status, "iRightMotionCnt", motion[2]);
	return have_prev ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_zaldanor_LDWS_CameraPreview_release(JNIEnv *env, jobject self)
{
	have_prev = 0;
	lane_found = 0;
	violation = 0;
	memset(motion, 0, sizeof motion);
}
