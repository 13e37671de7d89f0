package example;

import ad.telemetry.AssetLoadEvent;
import ad.telemetry.AuctionDsl;
import ad.telemetry.OperativeEventErrorType;
import ad.telemetry.PlatformInfo.AndroidInfo;
import ad.telemetry.TimingDsl;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;
import java.util.Arrays;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host app's part: creates the SDK's real entry classes, feeds them sample input and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        System.out.println("SDK " + android.os.Build.VERSION.SDK_INT + " " + RuntimeEnvironment.getApplication().getPackageName());
    }

    /** A load-error event payload and a quick-capability report: built, printed, parsed back. */
    @Test
    public void telemetry() throws Exception {
        TimingDsl timing = TimingDsl.Dsl.create(AssetLoadEvent.newBuilder());
        timing.setUnit(OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_TIMEOUT);
        timing.setSource("load timed out");
        timing.setLabel(ByteString.copyFromUtf8("error-token"));
        timing.setElapsedMillis(30000);
        timing.setRetries(3);
        byte[] loadError = timing.build().toByteArray();
        System.out.println("load-error payload: " + loadError.length + " bytes, parsed back:");
        CodedInputStream in = CodedInputStream.newInstance(AssetLoadEvent.newBuilder().mergeFrom(loadError).build().toByteArray());
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            System.out.println("  field " + WireFormat.getTagFieldNumber(tag) + " = "
                    + (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED ? in.readStringRequireUtf8() : in.readRawVarint64()));
        }

        AndroidInfo info = AuctionDsl.INSTANCE.createAndroidInfo(dsl -> {
            dsl.addAll(dsl.getCapabilities(), Arrays.asList(AndroidInfo.Capability.CAPABILITY_OKHTTP3, AndroidInfo.Capability.CAPABILITY_OMID));
            return Unit.INSTANCE;
        });
        byte[] report = info.toByteArray();
        System.out.println("capability report: " + report.length + " bytes, parsed back: "
                + AndroidInfo.newBuilder().mergeFrom(report).build().getCapabilitiesList());
    }
}
