/*
 * Opens the phone info screen by adding its fragment over the dashboard. It checks the texts built
 * from the CPU folder, the dashboard's storage fields, the camera and the cell reported by
 * telephony. Camera and cell data go into Robolectric shadows before the screen opens, so the
 * screen reads them as it starts.
 */
package com.zalronor.moboptimizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.zalronor.moboptimizer.fragments.DashboardFragment;
import com.zalronor.moboptimizer.fragments.PhoneInfoFragmentNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest extends AppTestBase {

    private void openPhoneInfo() {
        startToDashboard();
        activity.addFragment(PhoneInfoFragmentNew.newInstance());
        idle(1000);
    }

    @Test
    public void opensHereWithCoresAndTheDashboardsStorage() {
        openPhoneInfo();
        // Counts the cpu0, cpu1 and further entries under the real sysfs folder of the machine
        // running the test.
        int cores = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+")).length;
        assertEquals(cores + "", text(R.id.text_info_core));
        DashboardFragment dashboard = activity.dashboardFragment;
        // The expected texts come from the dashboard's stored byte counts, so both screens must
        // agree.
        assertEquals("Total : " + DashboardFragment.humanReadableByteCount(dashboard.TotalSdcardMemory), text(R.id.text_ext_storage_total));
        assertEquals("Used : " + DashboardFragment.humanReadableByteCount(dashboard.UsedSdcardMemory)
                + "    Free : " + DashboardFragment.humanReadableByteCount(dashboard.FreeSdcardMemory), text(R.id.text_ext_storage_info));
    }

    @Test
    public void backCameraShowsMegapixelsOfItsLargestPictureSize() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // The largest size is 3200x2400 = 7,680,000 pixels, shown as 7.68 MP, even though it is
        // not listed first.
        parameters.set("picture-size-values", "1280x720,3200x2400,640x480");
        camera.setParameters(parameters);
        camera.release();

        openPhoneInfo();
        waitFor(() -> text(R.id.text_info_back_cam).endsWith(" MP"));
        assertEquals("7.68 MP", text(R.id.text_info_back_cam));
        // No front camera was registered, and the expected text for that case is -1.0 MP.
        assertEquals("-1.0 MP", text(R.id.text_info_front_cam));
    }

    private void firstCell(CellInfo cell) {
        TelephonyManager telephony = (TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Replaces the reported cell list with this one cell.
        shadowOf(telephony).setAllCellInfo(Collections.singletonList(cell));
    }

    @Test
    public void lteCellGivesItsDbm() {
        firstCell(CellInfoLteBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build());
        openPhoneInfo();
        assertEquals("Current Signal Strength : -95 dbm", text(R.id.text_signal_strength_info));
    }

    @Test
    public void nrCellOpensTheScreenWithZeroDbm() {
        // A 5G cell built with default values must still open the screen, with 0 dbm shown.
        firstCell(CellInfoNrBuilder.newBuilder().build());
        openPhoneInfo();
        assertEquals("Current Signal Strength : 0 dbm", text(R.id.text_signal_strength_info));
    }
}
