/*
 * Exercises the crop screens one by one, each built from the intent and singleton state it reads.
 * RecognizeActivity cuts the stored picture to the "picture_roi" rectangle.
 * CameraPreviewHelper.activityResult then opens ResultImageActivity, whose edit and crop buttons
 * work on that cut. Its next button fills ImageData for ResultActivity's pager. RecognizeResult
 * and ImageData carry the picture and pages between screens, so a test fills them in that order,
 * and tearDown empties both.
 */
package kr.co.zallelin.zallelin.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.view.CardPointView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;

import kr.co.pelrotro.R;

/** The crop screens, each opened from the intent and the stored result its code expects. */
@RunWith(RobolectricTestRunner.class)
public class OcrCropScreensTest {

    @Before
    public void setUp() {
        // Set before every test so the recognition each screen starts through AsyncTask completes
        // inline during idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Both singletons outlive an activity, so they are emptied here or the next test would
        // start with this one's picture and pages.
        RecognizeResult.getInstance().clean();
        ImageData.getInstance().cleanBitmapImages();
    }

    /** stores an 80x40 white picture with a blue card at (20,10)-(60,30) as the captured picture */
    private static void storePicture() {
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(20, 10, 60, 30, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // Stored with the application context, since no activity exists yet at this point.
        RecognizeResult.getInstance().storeOrigin(RuntimeEnvironment.getApplication(), jpeg.toByteArray());
    }

    private static Intent recognizeIntent() {
        // recog_type 8 is not interpreted here; the tests only expect it to come back unchanged in
        // the result intent.
        return new Intent(RuntimeEnvironment.getApplication(), RecognizeActivity.class)
                .putExtra("picture_roi", new Rect(20, 10, 60, 30)).putExtra("recog_type", 8);
    }

    @Test
    public void recognizeActivityCropsTheStoredPictureAndReturnsItsType() {
        storePicture();

        // Needs storePicture() first; without a stored picture the screen takes the manual path
        // tested below.
        RecognizeActivity activity = Robolectric.buildActivity(RecognizeActivity.class, recognizeIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(8, shadowOf(activity).getResultIntent().getIntExtra("recog_type", 0));
        // The recognised rectangle is reported in the crop's own coordinates: the 40x20 region
        // starting at 0,0.
        assertEquals(new Rect(0, 0, 40, 20), RecognizeResult.getInstance().getRecogedRect());
    }

    @Test
    public void recognizeActivityOffersManualCropWhenNothingCanBeRecognised() {
        // No picture is stored here, so there is nothing to recognise, and the screen is expected
        // to stay open.
        RecognizeActivity activity = Robolectric.buildActivity(RecognizeActivity.class, recognizeIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_recog_result_top).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_recog_result_frame_progress).getVisibility());
        assertTrue(activity.findViewById(R.id.layout_recog_result_btn_recognize).isEnabled());
        // MODE_CROP means the user places the corners by hand.
        assertEquals(CardPointView.MODE_CROP, ((CardPointView) activity.findViewById(R.id.view_image)).getViewMode());
    }

    /** the ID-card result screen as opened after the picture is recognised */
    private static ResultImageActivity resultImageScreen() {
        storePicture();
        // Recognition runs first so RecognizeResult holds the crop the result screen will show.
        Robolectric.buildActivity(RecognizeActivity.class, recognizeIntent()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A bare Activity receives the result, so the intent CameraPreviewHelper starts can be
        // read from its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraPreviewHelper.activityResult(caller, Activity.RESULT_OK, new Intent().putExtra("recog_type", 8));
        Intent opened = shadowOf(caller).getNextStartedActivity();
        assertEquals(ResultImageActivity.class.getName(), opened.getComponent().getClassName());

        ResultImageActivity screen = Robolectric.buildActivity(ResultImageActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void resultImageActivityShowsTheCropAndPassesTheEditToResultPages() {
        ResultImageActivity screen = resultImageScreen();
        CardPointView image = screen.findViewById(R.id.iv_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // 20x40 is the 40x20 card turned by 90 degrees.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());

        // layout_bw is clicked before btn_next so the edited picture is what gets handed on.
        screen.findViewById(R.id.layout_bw).performClick();
        screen.findViewById(R.id.btn_next).performClick();

        Intent pages = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), pages.getComponent().getClassName());
        // One page in ImageData is what the pager below is expected to show.
        assertEquals(1, ImageData.getInstance().getmBitmapListSize());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, pages).setup().get();
        assertEquals(1, ((ViewPager) result.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void cropConfirmCutsThePictureAtThePlacedPoints() {
        ResultImageActivity screen = resultImageScreen();
        CardPointView image = screen.findViewById(R.id.iv_image);
        screen.findViewById(R.id.layout_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the picture turned upright is 40x80 with the card at (9,20)-(29,60); the user keeps its white top
        int width = image.getWidth();
        // A quarter of the view's height: the top 80 / 4 = 20 rows of the upright picture, above
        // the card's first row at y = 20.
        int height = image.getHeight() / 4;
        // Corners run clockwise from the top left over the view's full width.
        image.setPoint(new Point[] {new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)});
        screen.findViewById(R.id.btn_crop_confirm).performClick();

        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
        // Pixel (20,10) lies in the kept rows above the card, so it must still be white.
        assertEquals(Color.WHITE, shown.getPixel(20, 10));
    }

    @Test
    public void resultPagesStayWhenTheScreenIsRecreated() {
        // ImageData is filled before the screen is built, as btn_next would do.
        ImageData.getInstance().addBitmapImage(Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888));
        ActivityController<ResultActivity> pages = Robolectric.buildActivity(ResultActivity.class).setup();

        // Destroys the first instance and builds a new one against the same ImageData.
        pages.recreate();

        assertEquals(1, ((ViewPager) pages.get().findViewById(R.id.viewPager)).getAdapter().getCount());
        // The bitmap must survive the first instance's destroy, so that the new pager can still
        // draw it.
        assertTrue(!ImageData.getInstance().getmBitmapList().get(0).isRecycled());
    }

    @Test
    public void resultImageActivityClosesWithoutARecognisedResult() {
        // Built with no intent extras and nothing stored in RecognizeResult.
        ResultImageActivity screen = Robolectric.buildActivity(ResultImageActivity.class).setup().get();

        assertTrue(screen.isFinishing());
    }
}
