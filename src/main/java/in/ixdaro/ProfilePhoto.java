/*
 * Shows the user's profile photo and lets them replace it. onCreate starts FetchProfilePic, which
 * asks the server for the photo's file name, stores it under "profileimg" and loads the image into
 * the ImageView with caching turned off. Tapping the image opens a system chooser; the picked
 * picture is decoded into bitmap, and its extension is taken from its MIME type. Tapping upload,
 * which does nothing until a bitmap exists, posts the image as Base64 through Volley. A successful
 * reply runs FetchProfilePic again so the view shows the server's copy.
 */
package in.ixdaro;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePhoto extends AppCompatActivity implements View.OnClickListener  {

    /**
     * This must match the file name the other screens use, since all of them share the stored
     * mobile and password.
     */
    public static final String PREFS_NAME = "Preference";
    //Declaring Variables

    ProgressDialog pDialog;
    private Button buttonChoose;
    private Button buttonUpload;
    /**
     * This view is both the preview and the control that opens the image chooser.
     */
    private ImageView imageView;

    private EditText editTextName;
    /**
     * Set in onActivityResult with a leading dot, for example .png for image/png; getStringImage
     * and the upload file name both read it, so an image must be picked first.
     */
    private String extension;
    /**
     * Request code that onActivityResult checks to recognise this chooser's result.
     */
    private int PICK_IMAGE_REQUEST = 1;

    //Bitmap to get image from gallery
    private Bitmap bitmap;

    private String UPLOAD_URL ="http://foodservice.example/res/uphoto.php";

    /**
     * Form keys of the upload POST body; getParams adds a third key, filename, directly.
     */
    private String KEY_IMAGE = "image";
    private String KEY_NAME = "mobile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);


        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Works only because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initializing views
        buttonUpload = findViewById(R.id.buttonUpload);
        imageView = findViewById(R.id.imageView);

        // The activity itself handles clicks for both views, and onClick tells them apart by
        // identity.
        imageView.setOnClickListener(this);
        buttonUpload.setOnClickListener(this);

        // Missing keys become empty strings and are sent unchanged.
        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String strUsername=settings.getString("mobile","");
        String strpass=settings.getString("password","");

        // Created before the task starts because onPostExecute dismisses it without a null check.
        pDialog = new ProgressDialog(ProfilePhoto.this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        new FetchProfilePic().execute(strUsername,strpass);

    }

    /**
     * Compresses the bitmap and returns it as Base64 text. Only .png selects PNG; .jpeg, .jpg and
     * any other value select JPEG at quality 50, while PNG is lossless and ignores the quality.
     * Base64.DEFAULT wraps the output with line breaks.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if(extension.equals(".jpeg")){bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);}
        else if(extension.equals(".png")){bmp.compress(Bitmap.CompressFormat.PNG, 50, baos);}
        else if(extension.equals(".jpg")){bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);}
        else{bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);}

        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    private void uploadImage(){
        // The two false flags make the dialog indeterminate and not cancelable, so it stays until
        // one of the listeners below dismisses it.
        final ProgressDialog loading = ProgressDialog.show(this,"Uploading...","Please wait...",false,false);
        // Volley calls getParams when it builds the request body after the request is queued, so
        // the image is compressed and encoded at that point rather than here.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UPLOAD_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        loading.dismiss();
                        // Any successful HTTP reply counts as success; the body s is not
                        // inspected.
                        Toast.makeText(getApplicationContext(),"Photo Updated" , Toast.LENGTH_LONG).show();
                        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        String strUsername=settings.getString("mobile","");
                        String strpass=settings.getString("password","");
                        // A new task instance is needed because an AsyncTask can execute only
                        // once; its onPostExecute dismisses pDialog again, which is already closed
                        // and so has no effect.
                        new ProfilePhoto.FetchProfilePic().execute(strUsername,strpass);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loading.dismiss();
                        // On any Volley error the screen closes instead of offering a retry.
                        ProfilePhoto.this.finish();
                    }
                }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Converting Bitmap to String
                String image = getStringImage(bitmap);

                SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String strusername=settings.getString("mobile","");

                //Creating parameters
                Map<String,String> params = new Hashtable<String, String>();

                //Adding parameters
                params.put(KEY_IMAGE, image);
                // The file name joins the stored mobile and the extension, for example
                // 9876543210.png.
                params.put("filename",strusername+extension);
                params.put(KEY_NAME, strusername);

                //returning parameters
                return params;
            }
        };

        //Creating a Request Queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        if(v == imageView){
            showFileChooser();
        }

        // Upload taps are ignored until a picture has been picked and decoded, because getParams
        // needs both bitmap and extension.
        if(v == buttonUpload && bitmap != null){
            uploadImage();
        }
    }


    private void showFileChooser() {
        Intent g = new Intent();

        g.setType("image/*");
        g.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(g, "Select Profile Picture"), PICK_IMAGE_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are ignored, leaving
        // bitmap and extension as they were.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            //Get file path
            Uri filePath = data.getData();

            ContentResolver cR = getApplicationContext().getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // getExtensionFromMimeType returns the extension without a dot, for example jpg for
            // image/jpeg, so the dot is added here.
            extension ="."+ mime.getExtensionFromMimeType(cR.getType(filePath));

            try {
                //Getting the Bitmap from Gallery
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                //Setting the Bitmap to ImageView
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // A decode failure is only logged; bitmap keeps its earlier value, so a first
                // failed pick leaves upload blocked.
                e.printStackTrace();
            }
        }
    }


    public class FetchProfilePic extends AsyncTask<String,Void,String> {
        protected void onPostExecute(String json)
        {
            // The field is not cleared, so the run started after an upload can call dismiss again
            // on the same dialog.
            pDialog.dismiss();

            if(json!=null){
                try{ JSONArray user = null;
                    // making entire json accessable by json array
                    JSONObject jsnobject = new JSONObject(json);

                    user = jsnobject.getJSONArray("item");

                    // only the first entry holds the photo name
                    int i = 0;
                    // An empty array skips loading and leaves the current image in place.
                    if (i < user.length()) {
                        JSONObject c = user.getJSONObject(i);
                        String profilurl="";
                        // p1 is not checked here; p2 is taken as the file name whatever the
                        // status.
                        profilurl=c.get("p2").toString();
                        // The name is saved before loading, so it is kept even if the image load
                        // fails.
                        getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString("profileimg",profilurl).apply();
                        try{
                            // Both caches are skipped because an upload reuses the same file name,
                            // and a cached copy would show the old picture.
                            Picasso
                                    .with(ProfilePhoto.this) // context
                                    .load("http://foodservice.example/res/customerphoto/"+profilurl)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into((ImageView)findViewById(R.id.imageView));
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }
        @Override
        protected String doInBackground(String... params) {

            String tempdata="";
            String buffer = "";
            try {

                String tt="http://foodservice.example/res/gphoto.php";
                // p1 is the stored mobile and p2 the stored password, both URL-encoded as UTF-8.
                String u = tt + "?p1=" + URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8");
                URL url = new URL(u);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                // For an HTTP error status this throws, and the catch returns the empty buffer,
                // which onPostExecute fails to parse and only logs.
                InputStream is = conn.getInputStream();
                if (is != null) {
                    InputStreamReader isReader = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isReader);
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempdata = buffer;
            return tempdata;
        }
    }

}
