/*
 * Walks RecordingActivity through play with no file, record, stop, play and Done. The screen's
 * private recorder and player fields are read by reflection so their Robolectric shadows can be
 * checked. The recorder shadow writes nothing, so the test fills the output path itself before
 * playing. Done must save one AUDIO diary whose file path matches the recording, and the diary
 * list must count it.
 */
package com.sydalor.momentdiary.activities;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.widget.TextView;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.core.DiaryListActivity;
import com.sydalor.momentdiary.database.DBUtils;
import com.sydalor.momentdiary.diary.DefaultDiaryFilter;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.diary.DiaryBizLogic;
import com.sydalor.momentdiary.storage.PhotoStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    @Test
    public void recordsAndPlaysAMemoAndDoneSavesItAsAVoiceDiaryInTheList() throws Exception {
        // Robolectric's player knows every file, taking a second to play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        TextView state = screen.findViewById(R.id.rec_state);

        // Before any recording there is no file, so play only shows a toast.
        screen.findViewById(R.id.button_play).performClick();
        assertEquals("no file", ShadowToast.getTextOfLatestToast());

        // The same button starts and stops recording; the state label reads Recording, then
        // Waiting.
        screen.findViewById(R.id.button_rec).performClick();
        assertEquals("Recording", state.getText().toString());
        // ReflectionHelpers reads the field named recorder so its shadow can report state, source
        // and format.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(screen, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        // The output path is kept to compare with the saved diary's file; its .3gp name matches
        // the THREE_GPP format.
        File memo = new File(recorder.getOutputPath());
        assertTrue(memo.getName(), memo.getName().endsWith(".3gp"));
        screen.findViewById(R.id.button_rec).performClick();
        assertEquals("Waiting", state.getText().toString());
        // What the device's recorder wrote to the output file.
        try (FileOutputStream out = new FileOutputStream(memo)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'});
        }

        screen.findViewById(R.id.button_play).performClick();
        assertEquals("Playing", state.getText().toString());
        MediaPlayer player = ReflectionHelpers.getField(screen, "player");
        assertTrue(player.isPlaying());
        // Both sides go through DataSource, so the memo's path is compared in the shadow's own
        // form.
        assertEquals(DataSource.toDataSource(memo.getPath()), shadowOf(player).getDataSource());

        screen.findViewById(R.id.button_done_rec).performClick();
        assertTrue(screen.isFinishing());
        // Exactly one diary must come back, the voice diary Done saved.
        List<Diary> saved = DiaryBizLogic.getInstance().findDiaries(DefaultDiaryFilter.INSTANCE, DBUtils.Order.DESCEND, 0);
        assertEquals(1, saved.size());
        Diary voice = saved.get(0);
        assertEquals(Diary.Category.AUDIO, voice.getCategory());
        // PhotoStorage.getFile with the diary's backup id and ".3gp" must name the same file the
        // recorder wrote, so the audio is found from the diary alone.
        assertEquals(PhotoStorage.getFile(voice.getBackupId(), ".3gp"), memo);

        // The list counts it; its rows take categories 0 to 3 only (DiaryDao.findDiaries(order, limit)).
        DiaryListActivity list = Robolectric.buildActivity(DiaryListActivity.class).setup().get();
        // The count label is text, hence the string "1".
        assertEquals("1", ((TextView) list.findViewById(R.id.diaryCountTxt)).getText().toString());
    }
}
