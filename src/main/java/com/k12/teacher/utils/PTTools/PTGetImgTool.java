/*
 * Picks images from the gallery or camera, optionally crops the first one, and hands the resulting
 * paths back through two listener interfaces. getImg checks runtime permissions, builds a
 * PickConfig, and stores the activity and crop settings in static fields. onActivityResult reads
 * those fields when the host activity passes its results here. For a pick result, getDefaultImg
 * receives the raw paths at once and getComImg later receives compressed copies made on a worker
 * thread. For a crop result, getCropComImg receives the cropped file path. All state is static, so
 * a second getImg call overwrites the settings of the first.
 */
package com.k12.teacher.utils.PTTools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.k12.teacher.R;
import com.soundcloud.android.crop.Crop;
import com.wq.photo.widget.PickConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PTGetImgTool {

    /**
     * Created when the class loads and bound to that thread's looper; it is used to deliver
     * getComImg away from the worker thread.
     */
    private static Handler h = new Handler();

    /**
     * Crop aspect ratio (spectX:spectY) and maximum output size (maxX by maxY), copied from the
     * last getImg call.
     */
    private static int spectX, spectY, maxX, maxY;

    private static PTGetImgListener getlistener;

    public static PTGetImgListener getGetlistener() {
        return getlistener;
    }

    public static void setGetlistener(PTGetImgListener getlistener) {
        PTGetImgTool.getlistener = getlistener;
    }

    private static PTCropImgListener croplistener;

    public static PTCropImgListener getCroplistener() {
        return croplistener;
    }

    public static void setCroplistener(PTCropImgListener croplistener) {
        PTGetImgTool.croplistener = croplistener;
    }

    public interface PTGetImgListener {
        void getDefaultImg(List<String> imgs);

        void getComImg(List<String> imgs);
    }

    public interface PTCropImgListener {
        void getCropComImg(String imgPath);
    }


    public static void getImg(final Activity ctx, final boolean isNeedCamera) {

        getImg(ctx, 1, isNeedCamera);
    }

    public static void getImg(final Activity ctx, final int maxSize, final boolean isNeedCamera) {

        getImg(ctx, maxSize, isNeedCamera, false, 0, 0, 0, 0);
    }

    private static Activity context;
    private static boolean isNeedCrop;

    /**
     * If any permission is missing, it is requested and the call returns without picking, so the
     * caller must call again once permission is granted. Cropping forces maxSize to 1, which also
     * selects single-pick mode; for example, maxSize 9 with isNeedCorp true becomes a single pick.
     */
    public static void getImg(final Activity ctx, int maxSize, final boolean isNeedCamera, final boolean isNeedCorp, int spectX, int spectY, int maxX, int maxY) {

        if (!checkpermission(ctx)) {

            return;
        }

        if (isNeedCorp) {
            maxSize = 1;
        }

        int pickmode = maxSize == 1 ? PickConfig.MODE_SINGLE_PICK : PickConfig.MODE_MULTIP_PICK;

        PickConfig pickConfig = new PickConfig.Builder(ctx)
                .maxPickSize(maxSize)

                //是否需要拍照功能
                .isneedcamera(isNeedCamera)

                //列表每行显示个数
                .spanCount(3)
                //启动页面要启动的剪裁页，自定义
                .isneedcrop(false)

                //是否正方形剪裁
                .isSqureCrop(false)
                //剪切页面工具栏底色
                .statusBarcolor(Color.parseColor("#00FFFFFF"))
                //剪切页面操作栏底色
                .actionBarcolor(ctx.getResources().getColor(R.color.state_nv_color))
                //单选还是多选模式
                .pickMode(pickmode)
                .build();

        // onActivityResult reads these statics later, so they must be set before a result arrives.
        PTGetImgTool.context = ctx;

        PTGetImgTool.isNeedCrop = isNeedCorp;

        PTGetImgTool.spectX = spectX;
        PTGetImgTool.spectY = spectY;

        PTGetImgTool.maxX = maxX;
        PTGetImgTool.maxY = maxY;
    }

    public static boolean checkpermission(Activity activity) {
        // Before API 23, permissions are granted at install time, so nothing is checked.
        if (Build.VERSION.SDK_INT < 23) {

            return true;
        }

        /**
         * 动态请求权限
         * 先判断权限是否已拥有
         */

        String[] permissions = new String[]{

                Manifest.permission.CAMERA,

                Manifest.permission.WRITE_EXTERNAL_STORAGE,

                Manifest.permission.READ_EXTERNAL_STORAGE};

        List<String> arrayList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {

            int perMissionResult = ActivityCompat.checkSelfPermission(activity, permissions[i]);

            if (perMissionResult != PackageManager.PERMISSION_GRANTED) {

                arrayList.add(permissions[i]);
            }
        }

        // Only the missing permissions are requested, under request code 123; returning false
        // tells getImg to stop.
        if (arrayList.size() > 0) {

            ActivityCompat.requestPermissions(activity,

                    arrayList.toArray(new String[arrayList.size()]),

                    123);

            return false;

        } else {

            return true;
        }
    }

    private static String cropResultPath;

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns true for both recognised request codes, whatever the result code, and false for
        // any other code so the caller can handle it.
        if (requestCode == 10607) { // 选图回调
            if (resultCode == Activity.RESULT_OK) {

                final ArrayList<String> paths = data.getStringArrayListExtra("data");

                if (paths == null || paths.size() <= 0) {
                    return true;
                }

                // Cropping uses the first path only. The listener code below still runs, so
                // getDefaultImg and getComImg fire for the picked image as well.
                if (isNeedCrop) { // 是否需要切图

                    // cropResultPath is static and is reported by the crop branch later. The
                    // timestamp gives each crop its own file name.
                    cropResultPath = getDealImagePath(System.currentTimeMillis() + "");

                    Crop.of(Uri.fromFile(new File(paths.get(0))), Uri.fromFile(new File(cropResultPath))).withAspect(spectX,spectY).withMaxSize(maxX,maxY).start(context);
                }


                if (getlistener == null) {
                    return true;
                }

                // Called on the current thread with the uncompressed paths, before compression
                // starts.
                getlistener.getDefaultImg(paths);

                new Thread(new Runnable() {
                    @Override
                    public void run() {


                        final List<String> resultArr = new ArrayList<>();

                        for (String path : paths) {

                            // Images for which getImageStyle returns 1 are passed through
                            // untouched. The rest are scaled down and written as a JPEG in the
                            // deal-image folder.
                            if (ImageUtils.getImageStyle(path) != 1) {

                                String dealPath = getDealImagePath(System.currentTimeMillis() + "");

                                // The target is half the screen size. For a 1080 x 1920 screen,
                                // screenW is 540, screnH is 960 and the last argument is 270.
                                int screenW = PhoneInfo.getPhoneWidth(context) / 2;
                                int screnH = PhoneInfo.getPhoneHeight(context) / 2;

                                Bitmap bitmap = ImageUtils.comp(path, screenW, screnH, (int) (screenW * 0.5));

                                // If decoding fails, the original path is kept, so resultArr holds
                                // exactly one entry per picked path, in the same order.
                                if (bitmap != null) {
                                    ImageUtils.writeImageToFile(bitmap, dealPath, Bitmap.CompressFormat.JPEG);

                                    resultArr.add(dealPath);

                                } else {
                                    resultArr.add(path);
                                }


                            } else {
                                resultArr.add(path);
                            }


                        }

                        // Posting through h runs getComImg on h's thread rather than this worker.
                        // The listener is read again there because it may have been cleared in the
                        // meantime.
                        h.post(new Runnable() {
                            @Override
                            public void run() {

                                if (getlistener != null) {
                                    getlistener.getComImg(resultArr);
                                }
                            }
                        });
                    }
                }).start();


            }

            return true;

        } else if (requestCode == Crop.REQUEST_CROP) { // 切图回调

            if (resultCode == Activity.RESULT_OK) {

                // Reports the path chosen when the crop started; nothing is reported when the
                // result code is not RESULT_OK.
                if (croplistener != null) {

                    croplistener.getCropComImg(cropResultPath);
                }
            }
            return true;
        }

        return false;
    }

    public static String getImageLoadCachePath() {

        // A directory under external storage, created on first use.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        String cachePath = path + "/ptcache/image/imageLoader";

        File file = new File(cachePath);

        if (!file.exists()) {

            file.mkdirs();
        }

        return cachePath;
    }

    /**
     * Builds <deal dir>/<name>.jpg and creates the folder first; the callers pass the current time
     * in milliseconds as the name.
     */
    private static String getDealImagePath(String name) {

        String dir = PickConfig.getDealImagePath();

        File file = new File(dir);

        if (!file.exists()) {

            file.mkdirs();
        }
        return dir + "/" + name + ".jpg";
    }

    /**
     * Removes the whole folder that compressed and cropped images are written to, including files
     * whose paths were already handed to listeners.
     */
    public static void deleteCacheImages() {
        FileTool.delete(new File(PickConfig.getDealImagePath()));
    }
}
