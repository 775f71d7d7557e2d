/*
 * Runs a feedback form where the user picks one of five categories, types a text, may give a phone
 * number and may attach up to three photos from an album picker or the camera. Submitting sends a
 * multipart POST to /setup/makeFeedback and, in parallel, uploads today's log files to
 * /attach/upload. The selection in typeBeans and checkName, together with the text, decides
 * whether submit is enabled. selectedPhotoList is the single source for the photo grid, which
 * setAdapter rebuilds after every change. gotoCamera sets tempFile before the camera starts, and
 * onActivityResult reads it back.
 */
package com.gardevik.appproduct.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.request.listener.ProgressListener;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestType;
import cn.talrolor.lib.permission.PermissionHelper;
import cn.talrolor.lib.permission.PermissionCallback;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.dialog.PhotoBottomDialog;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.log.upload.LogUploadCallback;
import cn.talrolor.lib.util.log.utils.LoganProtocol;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.file.CacheDirs;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.file.FileUtils;
import cn.talrolor.lib.widget.textview.BlodTextview;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.util.text.IdCardUtils;
import cn.talrolor.lib.widget.loading.LoadingView;
import cn.talrolor.lib.widget.textview.ContainsEmojiEditText;
import cn.meldario.lib.photo.easyphotos.models.album.entity.Photo;
import cn.meldario.lib.photo.easyphotos.ui.PhotoPreviewDialog;
import cn.meldario.lib.photo.picker.GlideImageLoader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardevik.appproduct.adapter.FeedBackAdpter;
import com.gardevik.appproduct.adapter.PhotoAdpter;
import com.gardevik.appproduct.model.bean.TypeBean;
import com.gardevik.hyzmvp.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener, and onClick routes the back arrow, the submit button and
 * the preview close icon by view id.
 */
@Keep
public class FeedbackActivity extends FragmentActivity implements View.OnClickListener {

    private LoadingView lib_loading;
    private ImageView layout_toolbar_iv_back;
    private BlodTextview layout_toolbar_tv_title;
    private RelativeLayout lib_personal_top_rl;
    private TextView view_tv;
    private TextView submit_tv;
    private RecyclerView type_rv;
    private ContainsEmojiEditText lib_content_ed;
    private TextView lib_ed_size_tv;
    private EditText phone_ed;
    private RecyclerView photo_rv;
    FeedBackAdpter feedBackAdpter;
    /**
     * Holds the selected category's name and is sent as subType; while it is empty,
     * setConfirmButtonStatus keeps submit disabled.
     */
    String checkName = "";
    /**
     * Shared by reference with FeedBackAdpter, so flipping is_check here and then calling
     * notifyDataSetChanged redraws the selection.
     */
    List<TypeBean> typeBeans = new ArrayList();

    /**
     * The three request codes are told apart in onActivityResult, so each value must stay
     * distinct.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10002;
    private static final int TAKE_PHOTO_CODE = 10003;
    private static final int REQUEST_PICK = 10004;

    private PhotoBottomDialog photoBottomDialog;
    /**
     * Set by gotoCamera just before the camera is launched; onActivityResult turns it into a Photo
     * when TAKE_PHOTO_CODE returns RESULT_OK.
     */
    private File tempFile;
    Uri contentUri;

    private ImageView show_img_iv;
    private ImageView show_img_colse_iv;
    private RelativeLayout show_img_rl;
    private RelativeLayout phone_prompt_rl;
    PhotoPreviewDialog photoPreviewDialog;

    /**
     * Holds exactly what the photo grid shows; setAdapter rebuilds it from selectedPhotoList, so
     * edit selectedPhotoList instead.
     */
    private ArrayList<Photo> allPhotoList = new ArrayList<>();
    /**
     * Holds the user's photos in the order they were added; uploadFile sends exactly these files.
     */
    private ArrayList<Photo> selectedPhotoList = new ArrayList<>();

    PhotoAdpter photoAdpter;
    /**
     * Only uploadFile assigns this field; updateLog builds its request in a local variable of the
     * same name.
     */
    HttpRequest uploadApi;
    /**
     * uploadFile resets this to zero and then sums the sizes of the selected files; for example,
     * files of 1200 and 800 bytes give 2000.
     */
    long length = 0;
    /**
     * Read once in onCreate; a non-empty value makes initData prefill the phone field.
     */
    String token;


    /**
     * Scans the whole inserted sequence, whether typed or pasted; one match drops all of it by
     * returning an empty string, while null keeps the input unchanged.
     */
    private InputFilter inputFilter = new InputFilter() {
        // The first two alternatives each match a high and low surrogate pair in the given ranges;
        // the third matches single characters from U+2600 to U+27FF.
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                ToastUtils.showToastText(AppContext.getContext(), "不支持输入表情", false);
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is configured before the layout is inflated.
        DevicesUtils.setStatusBar(FeedbackActivity.this);
        setContentView(R.layout.activity_feed);
        // The token must be read before initData, which uses it to decide whether to prefill the
        // phone.
        token = UserSession.getAuthToken();
        // initView looks up every view that initData then fills, so this order must stay.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        layout_toolbar_iv_back = findViewById(R.id.layout_toolbar_iv_back);
        lib_loading = findViewById(R.id.lib_loading);
        layout_toolbar_tv_title = findViewById(R.id.layout_toolbar_tv_title);
        lib_personal_top_rl = findViewById(R.id.lib_personal_top_rl);
        view_tv = findViewById(R.id.view_tv);
        type_rv = findViewById(R.id.type_rv);
        lib_content_ed = findViewById(R.id.lib_content_ed);
        // setFilters replaces any filters set on this view before this call, so only inputFilter
        // applies afterwards.
        lib_content_ed.setFilters(new InputFilter[]{inputFilter});
        lib_ed_size_tv = findViewById(R.id.lib_ed_size_tv);
        photo_rv = findViewById(R.id.photo_rv);
        phone_ed = findViewById(R.id.phone_ed);
        submit_tv = findViewById(R.id.submit_tv);

        submit_tv.setOnClickListener(this);
        layout_toolbar_iv_back.setOnClickListener(this);
        // submit_tv is already found at this point, so setConfirmButtonStatus can start it
        // disabled, since both the text and checkName are empty.
        initEd(lib_content_ed, lib_ed_size_tv);
        setConfirmButtonStatus();
        show_img_iv = findViewById(R.id.show_img_iv);
        show_img_colse_iv = findViewById(R.id.show_img_colse_iv);
        show_img_colse_iv.setOnClickListener(this);
        show_img_rl = findViewById(R.id.show_img_rl);
        phone_prompt_rl = findViewById(R.id.phone_prompt_rl);
        // On focus loss, a non-empty number that fails IdCardUtils.isValid shows the prompt, and
        // an empty field hides it; gaining focus changes nothing.
        phone_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                } else {
                    if (!TextUtils.isEmpty(phone_ed.getText().toString()) && !IdCardUtils.isValid(phone_ed.getText().toString())) {
                        phone_prompt_rl.setVisibility(View.VISIBLE);
                    } else {
                        phone_prompt_rl.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initData() {
        if (!TextUtils.isEmpty(token)) {
            // Concatenating with an empty string turns whatever getUserPhone returns into text for
            // the field.
            phone_ed.setText("" + UserSession.getUserPhone());
        }

        // Clearing first keeps the list from growing if this runs again; the five entries fill a
        // three-column grid as one row of three and one row of two.
        typeBeans.clear();
        typeBeans.add(new TypeBean("功能异常", false));
        typeBeans.add(new TypeBean("产品体验", false));
        typeBeans.add(new TypeBean("产品建议", false));
        typeBeans.add(new TypeBean("合作沟通", false));
        typeBeans.add(new TypeBean("其他", false));

        type_rv.setLayoutManager(new GridLayoutManager(this, 3));
        feedBackAdpter = new FeedBackAdpter(FeedbackActivity.this, typeBeans);
        type_rv.setAdapter(feedBackAdpter);

        feedBackAdpter.setOnItemClickListener(new FeedBackAdpter.FeedBackItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FeedBackAdpter.NounMeHolder holder, List<TypeBean> datas) {

                // Keeps a single selection: only the tapped index is checked and every other one
                // is cleared; for example, tapping 2 after 0 unchecks 0 and sets checkName to item
                // 2's name.
                for (int i = 0; i < typeBeans.size(); i++) {
                    if (position == i) {
                        checkName = typeBeans.get(position).getName();
                        typeBeans.get(position).setIs_check(true);
                    } else {
                        typeBeans.get(i).setIs_check(false);
                    }
                }
                // checkName may have just become non-empty, so the submit state is computed again.
                setConfirmButtonStatus();
                feedBackAdpter.notifyDataSetChanged();
            }
        });

        initPhoto();
    }


    private void initPhoto() {
        // The photo list starts empty, so the first grid shows only the add tile.
        selectedPhotoList.clear();
        setAdapter();
    }

    /**
     * Rebuilds the adapter and click listener from selectedPhotoList on every change. The add tile
     * is appended last unless three or more photos are selected, so photo positions in
     * allPhotoList match indexes in selectedPhotoList.
     */
    private void setAdapter() {
        allPhotoList.clear();
        // Worked cases: with two photos the grid has three items and the add tile sits at index 2;
        // with three photos it has no tile, so no more can be added from the grid.
        if (selectedPhotoList.size() >= 3) {
            allPhotoList.addAll(selectedPhotoList);
        } else {
            allPhotoList.addAll(selectedPhotoList);
            allPhotoList.add(new Photo("添加", "添加"));
        }
        photo_rv.setLayoutManager(new GridLayoutManager(this, 3));
        photoAdpter = new PhotoAdpter(FeedbackActivity.this, allPhotoList);
        photo_rv.setAdapter(photoAdpter);
        photoAdpter.setOnItemClickListener(new PhotoAdpter.PhotoItemClickListener() {
            @Override
            public void onItemClick(String type, View view, int position, PhotoAdpter.NounHolder holder, List<Photo> datas) {
                // Type "0" means remove; because photos come before the add tile, position is also
                // the right index into selectedPhotoList.
                if (type.equals("0")) {
                    selectedPhotoList.remove(position);
                    setAdapter();
                } else {
                    // The add tile is recognised by the same placeholder name "添加" that setAdapter
                    // gives it, so both strings must change together.
                    if (datas.get(position).name.equals("添加")) {
                        uploadHeadImage(FeedbackActivity.this);
                    } else {
                        // Any open preview is cancelled first, so only one preview dialog exists
                        // at a time.
                        if (photoPreviewDialog != null) {
                            photoPreviewDialog.cancel();
                            photoPreviewDialog = null;
                        }
                        // The preview gets selectedPhotoList rather than allPhotoList, so the add
                        // tile never shows as a photo, and the grid position still matches.
                        photoPreviewDialog = new PhotoPreviewDialog(position, FeedbackActivity.this, selectedPhotoList, new PhotoPreviewDialog.a_2() {
                            @Override
                            public void a(int removePosition) {
                                // A removal reported by the preview edits the source list and
                                // rebuilds the grid, the same way the "0" click does.
                                selectedPhotoList.remove(removePosition);
                                setAdapter();
                            }
                        });
                        photoPreviewDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_toolbar_iv_back:
                finish();
                break;
            case R.id.submit_tv:
                // An empty phone is accepted; a non-empty one must pass IdCardUtils.isValid, or
                // submission stops here with a toast.
                if (phone_ed.getText().toString() != null && !TextUtils.isEmpty(phone_ed.getText().toString()) && !IdCardUtils.isValid(phone_ed.getText().toString())) {
                    ToastUtils.showToastText(FeedbackActivity.this, "请输入正确的手机号", false);
                    return;
                }
                // Both requests are asynchronous and start together, so the log upload goes ahead
                // whatever the feedback request returns.
                uploadFile();
                updateLog();
                break;
            case R.id.show_img_colse_iv:
                show_img_rl.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    private void updateLog() {
        Date date = new Date();
        // The list holds only the current day's formatted date, so logs for that one day are
        // requested.
        List<String> dates = new ArrayList<>();
        dates.add(DeviceInfo.formatDate(date.getTime()));
        LOG.info(LogModule.LOG, "日志文件Upload logs, dates: [%s]", dates);
        LOG.uploadLogs(dates, new LogUploadCallback() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public void upload(File file) {
                // A null file is logged and skipped without sending any request.
                if (file == null) {
                    LOG.info("日志文件返回的上传结果", "文件为空");
                    return;
                }
                try {
                    // LoganProtocol processes the file before it is sent; any exception is only
                    // printed, and the same file is still uploaded.
                    FileInputStream is = new FileInputStream(file.getPath());
                    LoganProtocol protocol = new LoganProtocol(is, file);
                    protocol.process();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final String api = DomainManager.getApiUrl("/attach/upload");
                HttpRequest uploadApi = new HttpRequest.HttpRequestBuilder()
                        .url(api)
                        .requestType(RequestType.UploadFile)
                        .method(HttpMethod.HttpPost)
                        .addParam("attachName", file.getName())
                        .addParam("configId", "8a816a8b7591e6eb017591eb14069901")
                        .addParam("belongId", UserSession.getUserPhone() + "+" + DeviceInfo.getDeviceInfo())
                        .addFile(file)
                        .fileKey("file")
                        .mediaType("*/*")
                        .setAsync(true)
                        .setListener(new ProgressListener() {
                            @Override
                            public void onStart(@NonNull HttpRequest request) {

                            }

                            @Override
                            public boolean onHeaders(@NonNull HttpRequest request, @NonNull Map<String, Object> responseHeaders) {
                                return true;
                            }

                            @Override
                            public void onResponse(@NonNull HttpRequest request, @NonNull final HttpResponse response) {
                                try {
                                    LOG.info("日志文件返回的上传结果", ":" + response.getBody());
                                    // Only files whose name contains ".copy" are deleted, and only
                                    // after a response arrives; other log files are kept.
                                    if (file.getName().contains(".copy")) {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProgress(long currentLength, long totalLength) {

                            }
                        })
                        .build();
                uploadApi.execute();
            }
        });
    }

    private void uploadFile() {
        // The loading view shown here is hidden only as the first step of onResponse.
        lib_loading.setVisibility(View.VISIBLE);
        List<File> fils = new ArrayList<>();
        // Reset on every submit, so a second attempt does not add onto the first total.
        length = 0;
        for (int i = 0; i < selectedPhotoList.size(); i++) {
            // File.length returns 0 for a path that does not exist, so such a photo adds nothing
            // to the total but is still listed.
            File data = new File(selectedPhotoList.get(i).path);
            length = data.length() + length;
            fils.add(data);
        }

        final String api = DomainManager.getApiUrl("/setup/makeFeedback");

        Log.d("文件上传接口参数", api + ":" + JsonUtils.toJson(selectedPhotoList) + "::" + lib_content_ed.getText().toString());

        uploadApi = new HttpRequest.HttpRequestBuilder()
                .url(api)
                .requestType(RequestType.UploadFile)
                .method(HttpMethod.HttpPost)
                .addParam("subType", checkName)
                .addParam("content", lib_content_ed.getText().toString())
                .addParam("telephone", phone_ed.getText().toString())
                .addFiles(fils)
                .fileKey("file")
                .mediaType("*/*")
                .setAsync(true)
                .setListener(new ProgressListener() {
                    @Override
                    public void onStart(@NonNull HttpRequest request) {

                    }

                    @Override
                    public boolean onHeaders(@NonNull HttpRequest request, @NonNull Map<String, Object> responseHeaders) {
                        return true;
                    }

                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull final HttpResponse response) {
                        String errorMsg = "";
                        try {
                            // The loading view is hidden before any parsing, so it goes away on
                            // success, failure or exception.
                            lib_loading.setVisibility(View.GONE);
                            Log.d("文件返回的上传结果", ":" + response.getBody());
                            if (response.isSuccessful()) {
                                JSONObject jsonObject = JSON.parseObject(response.getBody());
                                if (jsonObject != null) {
                                    // getBooleanValue yields false when "success" is missing,
                                    // which sends that case to the failure path.
                                    boolean success = jsonObject.getBooleanValue("success");
                                    String msg = jsonObject.getString("message");
                                    if (success) {
                                        ToastUtils.showToastText(FeedbackActivity.this, "提交成功", false);
                                        // finish runs 500 ms after the success toast, and return
                                        // skips the failure toast below.
                                        AppContext.getHandler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 500);
                                        return;
                                    }
                                    // When success is false the server's message is used; if the
                                    // body parses to null, errorMsg stays empty.
                                    errorMsg = msg;
                                }
                            } else {
                                // Concatenating with an empty string turns a null error message
                                // into the text "null", which the check below replaces.
                                errorMsg = "" + response.getErrorMessage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Null, the literal "null" and the empty string all become the generic
                        // error text before the failure toast.
                        if (errorMsg == null || errorMsg.equals("null") || TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "上传接口报错";
                        }
                        ToastUtils.showToastText(FeedbackActivity.this, "提交失败[" + errorMsg + "]", false);
                    }

                    @Override
                    public void onProgress(long currentLength, long totalLength) {

                    }
                })
                .build();
        uploadApi.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        Log.d("拍照返回", "::" + requestCode + "::" + resultCode + "::");

        try {
            switch (requestCode) {
                case FILE_CHOOSER_RESULT_CODE:
                    if (resultCode == RESULT_OK) {
                        // If data is null here, the exception is caught at the end and shown as
                        // the path error toast.
                        Uri uri = data.getData();
                        File imagFile = FileUtils.getFileFromUri(uri, this);

                        if (imagFile != null) {
                            Photo photo = new Photo(imagFile.getName(), imagFile.getPath());
                            selectedPhotoList.add(photo);
                            setAdapter();
                        }
                    }
                    break;
                case TAKE_PHOTO_CODE://拍照
                    // tempFile must be non-null, which holds only after gotoCamera has run.
                    if (resultCode == RESULT_OK && tempFile != null) {
                        Photo photo = new Photo(tempFile.getName(), tempFile.getPath());
                        selectedPhotoList.add(photo);
                        setAdapter();
                    }
                    break;
                case REQUEST_PICK:
                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                        ArrayList<String> resultPaths = data.getStringArrayListExtra("keyOfEasyPhotosResultPaths");
                        boolean selectedOriginal = data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
                        Log.d("选择的图片集合", JsonUtils.toJson(resultPhotos));
                        Log.d("选择的图片地址集合", JsonUtils.toJson(resultPaths));
                        // Picker results are added after the existing selection, and then the grid
                        // is rebuilt.
                        selectedPhotoList.addAll(resultPhotos);
                        setAdapter();
                    }
                    break;
            }
        } catch (Exception e) {
            ToastUtils.showToastText(this, "获取路径报错", false);
        }
    }

    /**
     * Cancels the bottom dialog and clears the field, so the next call builds a new dialog; it
     * does nothing when no dialog is open.
     */
    private void closeShareBottomDialog() {
        if (photoBottomDialog != null) {
            photoBottomDialog.cancel();
            photoBottomDialog = null;
        }
    }

    /**
     * Camera permission is requested first, and the photo source dialog opens only when it is
     * granted; a denial does nothing more.
     */
    public void uploadHeadImage(final Activity activity) {
        PermissionHelper.requestCameraPermission(FeedbackActivity.this, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean success) {
                super.onPermissionResult(success);
                LOG.info(LogModule.QRCODE_SCAN, "success: [%s]", success);
                if (success) {
                    closeShareBottomDialog();
                    photoBottomDialog = new PhotoBottomDialog(1, activity, new PhotoBottomDialog.PhotoListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean isPortrait, String content) {
                            // "photo" opens the album picker and "camera" opens the camera; any
                            // other value only closes the dialog.
                            if (content.equals("photo")) {
                                // Counts the free slots out of three; for example, one selected
                                // photo gives 2. The grid offers the add tile only below three
                                // photos, so from there this is at least 1.
                                int photomax = 3 - selectedPhotoList.size();
                                // The authority packageName + ".fileProvider" is the same one
                                // gotoCamera uses.
                                cn.meldario.lib.photo.easyphotos.EasyPhotos.a(activity, false, (cn.meldario.lib.photo.easyphotos.engine.ImageLoader) GlideImageLoader.getInstance())
                                        .a(AppContext.getContext().getApplicationInfo().packageName + ".fileProvider")
                                        .d(false)
                                        .c(0)
                                        .a(false)
                                        .b(photomax)
                                        .i(REQUEST_PICK);

                            } else if (content.equals("camera")) {
                                gotoCamera();
                            }
                            // The dialog is closed after either choice.
                            closeShareBottomDialog();
                        }
                    });
                    photoBottomDialog.show();
                }
            }
        });
    }

    private void gotoPhoto() {
        Log.d("rowan", "*****************打开图库********************");
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(i, "请选择图片"), FILE_CHOOSER_RESULT_CODE);
    }

    private void gotoCamera() {
        Log.d("rowan", "*****************打开相机********************");
        contentUri = null;
        // The file is placed in the "file_upload" cache directory and named after the current time
        // in milliseconds with a .jpg extension.
        tempFile = new File(CacheDirs.getCacheDirectory(AppContext.getContext(), "file_upload"), String.format("%s.jpg", System.currentTimeMillis()));
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentCamera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(this, AppContext.getContext().getApplicationInfo().packageName + ".fileProvider", tempFile);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            contentUri = Uri.fromFile(tempFile);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }
        startActivityForResult(intentCamera, TAKE_PHOTO_CODE);
    }

    private void setConfirmButtonStatus() {
        boolean setEnable = false;
        // Enabled only when the trimmed text is non-empty and a category is chosen; text made only
        // of spaces keeps submit disabled.
        if (TextUtils.isEmpty(lib_content_ed.getText().toString().trim()) || TextUtils.isEmpty(checkName)) {
            setEnable = false;
        } else {
            setEnable = true;
        }
        if (setEnable) {
            submit_tv.setAlpha(1.0f);
            submit_tv.setEnabled(true);
        } else {
            // Half alpha together with setEnabled(false) marks the disabled state.
            submit_tv.setAlpha(0.5f);
            submit_tv.setEnabled(false);
        }
    }

    private void initEd(final EditText editText, final TextView textView) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current full text length against 200; for example, 45 characters read
                // "45/200".
                String coldStr = editText.getText().toString();
                if (textView != null) {
                    textView.setText(coldStr.length() + "/200");
                }
                // The submit state is checked again after every text change.
                setConfirmButtonStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.lib_content_ed) {
                    if (canVerticalScroll(lib_content_ed)) {
                        // Every event first tells the parent not to intercept, and DOWN and UP
                        // undo that again, so the block holds only for MOVE and other actions
                        // while the text can scroll.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                            case MotionEvent.ACTION_DOWN:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }

                }
                // Returning false lets the EditText go on handling the touch in its normal way.
                return false;
            }
        });
    }

    private boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        // scrollRange is the laid-out text height, and scrollExtent is the visible height without
        // the compound paddings.
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;
        // Example: text height 600 in a 320-high view with 10 padding on each side gives an extent
        // of 300 and a difference of 300, so scrollY 0 returns true. Text height 200 gives -100,
        // and at scrollY 0 it returns false.
        if (scrollDifference == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a touch outside the focused EditText checks the phone prompt again and
        // hides the keyboard before normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                // This check runs whenever any focused EditText is left, the content field
                // included.
                if (!TextUtils.isEmpty(phone_ed.getText().toString()) && !IdCardUtils.isValid(phone_ed.getText().toString())) {
                    phone_prompt_rl.setVisibility(View.VISIBLE);
                } else {
                    phone_prompt_rl.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here, because isShouldHideInput returns false for a null view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent when nothing handles
        // them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its window bounds. For example, for bounds x 0 to 500 and y 100 to 200, a touch at y 250
     * gives true, and a touch exactly on x 0 also counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // getLocationInWindow fills the array with the view's x and y within the window.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if ((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom)) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
}
