/*
 * Lets the user change their avatar and nickname, and log out. Tapping the avatar asks for camera
 * and storage permissions, and once they are granted a bottom dialog offers camera, gallery or
 * cancel. The chosen image comes back to onActivityResult under request 1 or 2. From there
 * startPhotoZoom sends it to the system crop screen under request 3, which writes the result to
 * mCropFile. That crop is decoded, saved under FileUtil.ROOT and uploaded. A nickname is posted
 * only when it is non-empty and differs from the stored one, and both back paths set result 273
 * before finishing.
 */
package fr.daldanix.com.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eltavel.library.base.ActivityCollector;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.dialog.AlertDialog;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.permission.EasyPermission;
import com.eltavel.library.tool.GetImagePath;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PhotoUtil;
import com.eltavel.library.util.PreferencesUtil;
import com.eltavel.library.view.ClearEditText;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.AmendEntry;
import fr.daldanix.com.tool.FileProvider7Tool;
import fr.daldanix.com.tool.FileUtil;
import fr.daldanix.com.ui.login.RegisterActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * A single onClick serves the exit button and the views of both dialogs, telling them apart by
 * view id. The permission callbacks lead into the photo picker.
 */
public class AmendActivity extends BaseActivity implements EasyPermission.PermissionCallback, View.OnClickListener {

    //默认修改头像图显示
    @ViewById(R.id.amend_head)
    private ImageView mAmendHead;

    //默认修改姓名显示
    @ViewById(R.id.amend_name)
    private ClearEditText mAmendName;

    /**
     * fileName is the name of the last saved crop, and uploadImage rebuilds its path from it.
     * oldName starts from the "userName" preference and changes only after a successful rename, so
     * resending the same name is skipped.
     */
    private String fileName,newName,oldName;
    private PreferencesUtil preferencesUtil;
    /**
     * dialog is the photo-source picker and exitDialog is the logout confirmation. onClick cancels
     * them by id, so those ids can only be clicked after the matching dialog has been built.
     */
    private AlertDialog dialog,exitDialog;
    // 相机照片的位置，界面重建后也要知道
    private File mCameraFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg"), mGalleryFile;
    /**
     * Fixed crop output. startPhotoZoom writes here and request 3 reads it back, so both must
     * refer to this same file.
     */
    private File mCropFile = new File(Environment.getExternalStorageDirectory(), "IMAGE_CROP_NAME.jpg");

    @Override
    protected void initTitle() {
        // The left button sets the same 273 result as onBackPressed, so the caller sees the same
        // result whichever way the user leaves.
        new DefaultNavigationBar.Builder(this).setTitle("修改资料").setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(273);//不用传值，只用这样写就行
                finish();
            }
        }) .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        preferencesUtil = PreferencesUtil.getInstance(this);
        // If nothing is stored, the default is an empty string. The old name is used as a hint, so
        // the field starts empty rather than prefilled.
        oldName = (String) preferencesUtil.getParam("userName", "");
        String headImage = (String) preferencesUtil.getParam("headImage", "");
        // If the stored path is empty or fails to load, Glide shows the default head icon. Either
        // way the image is cropped to a circle.
        Glide.with(this).load(headImage).error(R.mipmap.default_head_icon).bitmapTransform(new CropCircleTransformation(this)).into(mAmendHead);
        mAmendName.setHint(oldName);
        // The exit button is wired to this activity's onClick, so its id goes through the shared
        // switch rather than an @OnClick method.
        findViewById(R.id.exit_login).setOnClickListener(this);
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_amend);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // Any grant opens the picker, whatever the request code or the list of granted
        // permissions.
        photo();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        // When the user comes back from the permission settings screen, the SETTINGS_REQ_CODE case
        // of onActivityResult handles it. It reopens the picker only if both permissions are now
        // held.
        EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                "没有相机及读写SD卡权限app将无法正常运行，是否打开设置，重新设置",
                R.string.mine_setting, R.string.cancel, null, perms);
    }

    /**
     * 弹出调取相机或相册dialog
     */
    private void photo() {
        // A new picker dialog is built on every call, and its three buttons all route to this
        // activity's onClick.
        dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.item_popupwindows).fullWidth().fromBottom(false).show();
        dialog.getView(R.id.item_popupwindows_camera).setOnClickListener(this);
        dialog.getView(R.id.item_popupwindows_photo).setOnClickListener(this);
        dialog.getView(R.id.item_popupwindows_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {//对dialog控件点击的监听
        switch (v.getId()) {
            case R.id.exit_login:
                // This reuses the popwindow_to_vip layout with new texts. Its confirm button id,
                // all_vip_to_pay, is the id that triggers logout below.
                exitDialog = new AlertDialog.Builder(this)
                        .setContentView(R.layout.popwindow_to_vip).showInCenter(true).show();
                exitDialog.setText(R.id.all_pop_message,"确定退出登录吗？");
                exitDialog.setText(R.id.all_vip_to_pay,"确定");
                exitDialog.getView(R.id.all_vip_cancel).setOnClickListener(this);
                exitDialog.getView(R.id.all_vip_to_pay).setOnClickListener(this);
                break;
            case R.id.item_popupwindows_camera://相机界面
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 开启系统相机的Action
                if (PhotoUtil.hasSdcard()) {//检查是否存在sdcard
                    // The file object is recreated here so that the camera output path matches the
                    // one case 1 of onActivityResult reads.
                    mCameraFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");//在SD卡根目录下创建文件"temp.jpg"
                    Uri fileUri = FileProvider7Tool.getUriForFile(this, mCameraFile);//将File对象转换成Uri对象

                    // 让相机应用把图片文件保存到指定位置:就是把文件转换为Uri对象设定到output的路径下
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Request code 1 pairs with case 1 in onActivityResult. Without an SD card
                    // nothing is launched and the picker stays open.
                    startActivityForResult(camera, 1);
                    dialog.cancel();
                }
                break;
            case R.id.item_popupwindows_photo://相册界面
                Intent pickIntent = new Intent(Intent.ACTION_PICK);// 开启系统相册的Action
                pickIntent.setType("image/*");
                // On Android N and above, a content Uri for mGalleryFile is attached as output.
                // Either way the result arrives under code 2, and that case reads data.getData(),
                // not mGalleryFile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mGalleryFile = new File(Environment.getExternalStorageDirectory(), "IMAGE_GALLERY_NAME.jpg");
                    Uri uriForFile = FileProvider7Tool.getUriForFile(this, mGalleryFile);
                    pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                    startActivityForResult(pickIntent, 2);
                } else {
                    startActivityForResult(pickIntent, 2);
                }
                dialog.cancel();
                break;
            case R.id.item_popupwindows_cancel:
                dialog.cancel();
                break;
            case R.id.all_vip_cancel:
                exitDialog.cancel();
                break;
            case R.id.all_vip_to_pay://退出登陆
                // Logout clears the login flag and opens RegisterActivity with from "0". The
                // re-login path in uploadImage sends from "1" instead. ActivityCollector then
                // finishes every activity it tracks.
                PreferencesUtil.getInstance(this).setLogin(false);
                exitDialog.cancel();
                startActivity(new Intent(this, RegisterActivity.class).putExtra("from", "0"));
                ActivityCollector.finishAll();//关闭所有activity
                break;
        }
    }

    /**
     * 根据相机、相册、裁剪不同的情况，设置不同的图片传入路径
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera returns no image data; the photo is in mCameraFile. On Android N and
            // above it is passed to the crop screen as a FileProvider Uri, and below that as a
            // plain file Uri.
            case 1://相机chose pic
                // 没有拍照（取消）
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (PhotoUtil.hasSdcard()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uriForFile = FileProvider7Tool.getUriForFile(this, mCameraFile);
                        startPhotoZoom(uriForFile);
                    } else {
                        if (mCameraFile != null) {
                            Uri inputUri = Uri.fromFile(mCameraFile);//通过File转换成Uri
                            startPhotoZoom(inputUri);
                        }
                    }
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }
                break;

            case 2://相册
                // This case uses the Uri the gallery returns; a null intent skips the crop
                // entirely.
                if (data != null) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                }
                break;

            // The crop screen writes to mCropFile rather than returning data, so the image is read
            // back from that file.
            case 3:
                // 取消了裁剪
                if (resultCode != RESULT_OK) {
                    break;
                }
                Uri inputUri = FileProvider7Tool.getUriForFile(this, mCropFile);
                // Try-with-resources closes the stream. The save name is the current milliseconds
                // plus ".jpg", so each crop gets a new file, and fileName must be set before
                // uploadImage reads it. On an IOException the error is only printed and nothing is
                // uploaded.
                try (InputStream in = getContentResolver().openInputStream(inputUri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    fileName = System.currentTimeMillis()+".jpg";
                    FileUtil.storeImage(bitmap, FileUtil.ROOT+"/"+ fileName);//保存到本地
                    mAmendHead.setImageBitmap(bitmap);
                    uploadImage();//上传头像
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case EasyPermission.SETTINGS_REQ_CODE://从权限设置页返回
                // Both permissions are checked again after returning from settings, and the picker
                // opens only if both are held.
                boolean iscamera = EasyPermission.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (iscamera) {
                    photo();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 上传图片入口
     */
    private void uploadImage() {
        // The file is looked up at FileUtil.ROOT plus fileName, the same path the crop step saved
        // to. On code 200 the avatar is reloaded from the URL in result.getData(). Code 209 opens
        // RegisterActivity with from "1" without finishing this screen. Any other code only
        // dismisses the progress dialog.
        dg.show();
        File file = new File(FileUtil.ROOT, fileName);
        if (!file.exists()) {
            ToastTool.toastByTag(this, "上传头像有误");
            dg.cancel();
        } else {
           HttpUtils.with(this).post()
                   .addParam("file",file).url("http://api.quizapp.example/avatar")
                   .execute(new HttpCallBack<AmendEntry>() {
                       @Override
                       public void onError(Exception e, String result) {
                            dg.cancel();
                            ToastTool.toastByTag(AmendActivity.this, "服务器异常");
                       }

                       @Override
                       public void onSuccess(AmendEntry result) {
                           dg.cancel();
                           if(result.getCode() == 200){
                               ToastTool.toastByTag(AmendActivity.this, "头像修改成功");
                               Glide.with(AmendActivity.this).
                                       load(result.getData()).
                                       bitmapTransform(new CropCircleTransformation(AmendActivity.this))
                                       .into(mAmendHead);
                           }else if (result.getCode() == 209){
                               ToastTool.toastByTag(AmendActivity.this,"请重新登录");
                               startActivity(new Intent(AmendActivity.this, RegisterActivity.class).putExtra("from","1"));
                           }
                       }
                   });
        }
    }

    /**
     * 裁剪图片方法实现，安卓7.0及以上使用FileProvider的Uri并临时授予读写权限
     *
     * @param uri 待裁剪图片的Uri
     */
    public void startPhotoZoom(Uri uri) {
        // A null Uri is logged and the method returns, so request 3 never fires.
        if (uri == null) {
            Log.e("error", "The uri is not exist.");
            return;
        }
        // In every branch the crop output is a file Uri for mCropFile, which request 3 relies on.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // On Android N and above, the input Uri is passed unchanged and the crop app is granted
        // temporary read and write access. Below N, from KitKat up, GetImagePath turns the Uri
        // into a file path, which is wrapped as a file Uri. Below KitKat the Uri is passed as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri outPutUri = Uri.fromFile(mCropFile);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时赋予了读取 content Uri 的权限，等裁剪完毕之后就会失效
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            Uri outPutUri = Uri.fromFile(mCropFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String url = GetImagePath.getPath(this, uri);
                intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
            } else {
                intent.setDataAndType(uri, "image/*");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        }
        // The crop is square at 250 by 250. With return-data false, the crop result is written to
        // the output file instead of being returned in the intent.
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * 修改头像方法入口
     */
    @OnClick(R.id.amend_head)
    private void amendHeadClick(ImageView amendHead) {
        // The result of this request comes back through onPermissionGranted or onPermissionDenied.
        EasyPermission.with(this)
                .rationale("app需要访问相册拍照及读写SD卡权限，是否设置相应权限")
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request();
    }

    /**
     * 修改昵称方法入口
     */
    @OnClick(R.id.amend_name_commit)
    private void amendNameCommitClick(TextView amendNameCommit) {
        // The name is trimmed before checking, so input made only of spaces counts as empty. The
        // upload goes ahead only when checkStrEmpty returns false and the name differs from
        // oldName.
        newName = mAmendName.getEditableText().toString().trim();
        if (!ToastTool.checkStrEmpty(this, newName, "请输入昵称")) {
           if (TextUtils.equals(newName,oldName)){
               ToastTool.toastByTag(this,"昵称一致无需修改");
           }else {
               upName();
           }
        }
    }

    /**
     * 修改昵称入口
     */
    private void upName() {
        // The progress dialog is opened here and closed in both callbacks. On code 200, oldName
        // and the "userName" preference are updated and the server's message is shown. Any other
        // code shows a generic failure toast.
        showDiaLog();
        HttpUtils.with(this).post()
                .addParam("username", newName).url("http://api.quizapp.example/username")
                .execute(new HttpCallBack<AmendEntry>() {
                    @Override
                    public void onError(Exception e, String result) {
                        cancelDialog();
                        ToastTool.toastByTag(AmendActivity.this,"服务器异常");
                    }

                    @Override
                    public void onSuccess(AmendEntry result) {
                        cancelDialog();
                        if (result.getCode() == 200) {
                            oldName = newName;
                            preferencesUtil.saveParam("userName", newName);
                            ToastTool.toastByTag(AmendActivity.this, result.getMsg());
                        }else {
                            ToastTool.toastByTag(AmendActivity.this, "修改昵称失败");
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Sets the same 273 result as the navigation bar's left button before closing.
        setResult(273);
        finish();
    }
}
