/*
 * Launches the game afresh before each test, then calls MelneMexActivity's static engine entry
 * points and JNIHelpers' file calls directly. It checks the results through Robolectric shadows
 * and through the activity's static fields. Work posted to the main thread runs only when a test
 * idles the main looper, so idle calls sit between an action and its check. The download test uses
 * a local HTTP server whose handler holds the body back until a latch opens, which keeps the
 * in-progress state visible to the test.
 */
package com.melnemex.crazycroco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * The static calls that the engine makes, on the main activity as the launch leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest
{
	/**
	 * Controllers from the launch; tests reach the main activity through it for started intents
	 * and for the application.
	 */
	Launched game;

	/**
	 * Runs before each test, so every test gets the provider and a fresh launch; the zero is the
	 * preparation delay, so preparing a player adds no wait.
	 */
	@Before
	public void LaunchGame() throws Exception
	{
		// Robolectric's MediaPlayer plays only the data sources it is told of: here, any, one
		// second long.
		ShadowMediaPlayer.setMediaInfoProvider(p_source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Game clears the splash's once-per-process flag, so every test goes through the splash
		// and the asset copy again.
		game = Launched.Game();
	}

	@Test
	public void musicPlaysAnAssetLoopedAtThePercentVolumeAndPauses()
	{
		MelneMexActivity.InitMusic(1, "music.ogg");
		// Volume is a percent: 50 gives 0.5 on the player, as the left-volume check shows.
		MelneMexActivity.SetMusicVolume(50);
		MelneMexActivity.PlayMusic();
		// The player comes from the music object once PlayMusic has started it; its shadow exposes
		// the player's state.
		ShadowMediaPlayer l_player = shadowOf(MelneMexActivity.music.media_player);
		assertEquals(State.STARTED, l_player.getState());
		assertTrue(MelneMexActivity.music.media_player.isLooping());
		assertEquals(0.5f, l_player.getLeftVolume(), 0.0001f);

		MelneMexActivity.PauseMusic();
		assertEquals(State.PAUSED, l_player.getState());
	}

	@Test
	public void soundsPlayOnLinesAndStopByIdOrAll()
	{
		MelneMexActivity.PlaySound(7, 1, "sound.ogg");
		MelneMexActivity.PlaySound(8, 0, "sound.ogg");
		MediaPlayer l_seven = MelneMexActivity.sounds.audio_line[1];
		MediaPlayer l_eight = MelneMexActivity.sounds.audio_line[2];
		assertEquals(State.STARTED, shadowOf(l_seven).getState());
		assertTrue(l_seven.isLooping());
		assertFalse(l_eight.isLooping());

		MelneMexActivity.StopSound(7);
		// END is the state Robolectric gives a released player, so StopSound frees only the line
		// holding id 7 and leaves id 8 playing.
		assertEquals(State.END, shadowOf(l_seven).getState());
		assertEquals(State.STARTED, shadowOf(l_eight).getState());
		MelneMexActivity.StopSounds();
		assertEquals(State.END, shadowOf(l_eight).getState());

		// The asset's descriptor is closed once the player has the data.
		FileDescriptor[] l_given = new FileDescriptor[1];
		// The transform sees each descriptor handed to setDataSource and turns it into a key; the
		// media info provider answers for any source, so the keyed player still plays.
		DataSource.setFileDescriptorTransform((p_fd, p_offset) -> { l_given[0] = p_fd; return p_fd + "@" + p_offset; });
		MelneMexActivity.PlaySound(9, 0, "sound.ogg");
		// Checked after PlaySound returns, so the descriptor was closed during the call.
		assertFalse(l_given[0].valid());
	}

	@Test
	public void theNinthSoundTakesTheOldestLineAndVolumeOneOrLessPlaysNothing()
	{
		MelneMexActivity.SetSoundVolume(100);
		for(int l_id = 1; l_id <= 8; l_id++)
			MelneMexActivity.PlaySound(l_id, 0, "sound.ogg");
		MediaPlayer l_first = MelneMexActivity.sounds.audio_line[1];
		MelneMexActivity.PlaySound(9, 0, "sound.ogg");
		assertEquals(State.END, shadowOf(l_first).getState());
		assertEquals(9, MelneMexActivity.sounds.audio_line_id[1]);
		assertEquals(State.STARTED, shadowOf(MelneMexActivity.sounds.audio_line[0]).getState());

		MelneMexActivity.SetSoundVolume(1);
		MediaPlayer l_line_two = MelneMexActivity.sounds.audio_line[2];
		MelneMexActivity.PlaySound(10, 0, "sound.ogg");
		assertSame(l_line_two, MelneMexActivity.sounds.audio_line[2]);
		assertEquals(2, MelneMexActivity.sounds.audio_line_id[2]);
	}

	/**
	 * Starts a movie as the engine does and returns its controller. Robolectric only records
	 * started activities, so the helper takes the recorded intent, checks that it names
	 * MoviePlayer2 and builds that activity from it.
	 */
	ActivityController<MoviePlayer2> StartMovie(String p_file_name, int p_with_sound)
	{
		MelneMexActivity.PlayMovie(p_file_name, p_with_sound);
		Intent l_intent = shadowOf(game.main.get()).getNextStartedActivity();
		assertEquals(MoviePlayer2.class.getName(), l_intent.getComponent().getClassName());
		ActivityController<MoviePlayer2> l_movie = Robolectric.buildActivity(MoviePlayer2.class, l_intent).setup();
		MovieView l_view = l_movie.get().movie_view;
		// The surface callback is called by hand and the looper is idled, so the view's player has
		// started before the caller checks it.
		l_view.surfaceCreated(l_view.getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		return l_movie;
	}

	@Test
	public void movieFreesPlayingMusicPlaysTheAssetSilentlyAndClosesAtTheEnd()
	{
		MelneMexActivity.InitMusic(1, "music.ogg");
		MelneMexActivity.PlayMusic();
		ActivityController<MoviePlayer2> l_movie = StartMovie("intro.mp4", 0);
		// Starting the movie leaves the music no longer valid, so music that was playing is freed,
		// not just paused.
		assertFalse(MelneMexActivity.music.IsValid());

		ShadowMediaPlayer l_player = shadowOf(l_movie.get().movie_view.media_player);
		assertEquals(State.STARTED, l_player.getState());
		// The movie plays from the asset URI of the given file name, and with_sound 0 gives volume
		// 0.
		assertEquals(DataSource.toDataSource(game.main.get().getApplication(), Uri.parse("file:///android_asset/intro.mp4")), l_player.getDataSource());
		assertEquals(0f, l_player.getLeftVolume(), 0f);
		assertFalse(l_movie.get().isFinishing());

		// 1100 ms of looper time passes the 1000 ms duration from the media info provider, so
		// completion fires and the activity finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(l_movie.get().isFinishing());
	}

	@Test
	public void movieClosesOnATapAKeyAPauseOrAnAssetThatWillNotLoad()
	{
		// Registering the exception makes setting this data source throw FileNotFoundException,
		// which is how an asset that will not load looks to the player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(game.main.get().getApplication(), Uri.parse("file:///android_asset/missing.mp4")), new FileNotFoundException());
		ActivityController<MoviePlayer2> l_missing = StartMovie("missing.mp4", 1);
		assertTrue(l_missing.get().isFinishing());

		// Each case builds a fresh movie activity, since the previous one is already finishing.
		ActivityController<MoviePlayer2> l_tapped = StartMovie("intro.mp4", 1);
		l_tapped.get().movie_view.performClick();
		assertTrue(l_tapped.get().isFinishing());

		ActivityController<MoviePlayer2> l_keyed = StartMovie("intro.mp4", 1);
		// KEYCODE_A shows that no particular key is needed to close the movie.
		l_keyed.get().onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(l_keyed.get().isFinishing());

		ActivityController<MoviePlayer2> l_paused = StartMovie("intro.mp4", 1);
		l_paused.pause();
		assertTrue(l_paused.get().isFinishing());
	}

	@Test
	@Config(qualifiers = "w854dp-h480dp")
	public void movieIsFourByThreeAndCentredOnAWideScreen()
	{
		MoviePlayer2 l_movie = StartMovie("intro.mp4", 1).get();
		View l_view = l_movie.movie_view;
		assertEquals(640, l_view.getLayoutParams().width);
		assertEquals(480, l_view.getLayoutParams().height);
		assertEquals(107, ((View)l_view.getParent()).getPaddingLeft());
	}

	@Test
	public void alertOfType20AsksYesOrNoAndAnyOtherShowsOk()
	{
		// Type 20 gives a two-button dialog: dialog_result stays -1 while it is open, then No
		// gives 1 and Yes gives 0.
		MelneMexActivity.ShowAlert(20, "Quit", "Leave the game?");
		AlertDialog l_dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the game?", shadowOf(l_dialog).getMessage().toString());
		assertEquals(-1, MelneMexActivity.dialog_result);
		l_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The button's listener runs from a message the dialog posts to the main looper, so idling
		// comes before the result check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MelneMexActivity.dialog_result);

		MelneMexActivity.ShowAlert(20, "Quit", "Leave the game?");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MelneMexActivity.dialog_result);

		// Any other type, 1 here, builds a new dialog whose only visible button says OK, and that
		// button sets the result to 0.
		MelneMexActivity.ShowAlert(1, "Note", "Saved.");
		AlertDialog l_ok = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(l_dialog, l_ok);
		assertEquals(View.GONE, l_ok.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals("OK", l_ok.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		l_ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MelneMexActivity.dialog_result);
	}

	/**
	 * Polls every 10 ms for up to 500 tries, about five seconds, while the state is 0 (still
	 * running), then gives the last state; a download still at 0 fails the caller's check.
	 */
	static int AwaitState(DownloadFile p_handle) throws InterruptedException
	{
		for(int t = 0; t < 500 && MelneMexActivity.GetDownloadState(p_handle) == 0; t++)
			Thread.sleep(10);
		return MelneMexActivity.GetDownloadState(p_handle);
	}

	@Test
	public void downloadBringsTheBytesOnlyAfterSuccessAndFailsWithMinusOne() throws Exception
	{
		byte[] l_bytes = "level pack 2".getBytes("UTF-8");
		CountDownLatch l_release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back below for the base URL.
		HttpServer l_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		l_server.createContext("/pack", p_exchange -> {
			// The headers go out with the 12-byte length of "level pack 2" before the handler
			// blocks on the latch, so the client sees the response start but gets no body until
			// countDown.
			p_exchange.sendResponseHeaders(200, l_bytes.length);
			try { l_release.await(); } catch (InterruptedException e) {}
			p_exchange.getResponseBody().write(l_bytes);
			p_exchange.close();
		});
		// A pool of threads keeps a handler waiting at the latch from holding up other requests.
		l_server.setExecutor(Executors.newCachedThreadPool());
		l_server.start();
		String l_base = "http://127.0.0.1:" + l_server.getAddress().getPort();
		try
		{
			DownloadFile l_handle = MelneMexActivity.StartDownload(l_base + "/pack");
			// Gives the download time to reach the server, so the state 0 and null data below show
			// the unfinished case.
			Thread.sleep(300);
			assertEquals(0, MelneMexActivity.GetDownloadState(l_handle));
			assertNull(MelneMexActivity.GetDownloadData(l_handle));
			l_release.countDown();
			assertEquals(1, AwaitState(l_handle));
			// The expected size comes from the Content-Length of 12 sent above.
			assertEquals(l_bytes.length, MelneMexActivity.GetDownloadExpectedSize(l_handle));
			assertArrayEquals(l_bytes, MelneMexActivity.GetDownloadData(l_handle));
			// Cancelling a finished download drops it from the activity's list of downloads.
			MelneMexActivity.CancelDownload(l_handle);
			assertFalse(MelneMexActivity.downloads.contains(l_handle));

			// No context matches /none, so HttpServer answers 404, which the download reports as
			// -1 with no data.
			DownloadFile l_missing = MelneMexActivity.StartDownload(l_base + "/none");
			assertEquals(-1, AwaitState(l_missing));
			assertNull(MelneMexActivity.GetDownloadData(l_missing));
		}
		finally
		{
			// Stops at once without waiting for open exchanges, and it runs even when an assertion
			// has failed.
			l_server.stop(0);
		}
	}

	@Test
	public void reachableOnlyWhileANetworkIsConnected()
	{
		// Robolectric's default active network counts as connected; once it is set to null, the
		// same URL gives 0.
		assertEquals(1, MelneMexActivity.IsReachable("http://127.0.0.1/"));
		shadowOf(MelneMexActivity.app_context.connectivity_manager).setActiveNetworkInfo(null);
		assertEquals(0, MelneMexActivity.IsReachable("http://127.0.0.1/"));
	}

	@Test
	public void externalUrlStartsAViewIntent()
	{
		// Nothing is opened here; the test only reads the intent that Robolectric recorded.
		MelneMexActivity.OpenExternalURL("https://example.org/more-games");
		Intent l_intent = shadowOf(game.main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, l_intent.getAction());
		assertEquals(Uri.parse("https://example.org/more-games"), l_intent.getData());
	}

	@Test
	public void engineFilesComeFromAssetsAndTheRawResource() throws Exception
	{
		// The expected bytes are read from the source tree, relative to the module directory the
		// tests run in.
		byte[] l_screen = Files.readAllBytes(new File("src/main/res/raw/loading_screen.png").toPath());
		String l_copy = JNIHelpers.CopyFileToCache("sound.ogg");
		// The copy keeps the asset's name and lands in the main activity's cache directory.
		assertEquals(new File(game.main.get().getCacheDir(), "sound.ogg").getAbsolutePath(), l_copy);
		assertArrayEquals(Files.readAllBytes(new File("src/test/assets/sound.ogg").toPath()), Files.readAllBytes(new File(l_copy).toPath()));
		assertEquals(l_screen.length, JNIHelpers.GetResourceFileSize(R.raw.loading_screen));
		assertArrayEquals(l_screen, Files.readAllBytes(new File(JNIHelpers.MakeFileFromResource(R.raw.loading_screen, "loading.png")).toPath()));
		assertArrayEquals(l_screen, JNIHelpers.LoadResourceAsBytes(R.raw.loading_screen));
	}

	@Test
	public void aMissingAssetOrResourceIdZeroGivesNothing()
	{
		// A missing asset gives null; resource id 0 gives a size of 0 and null for both the file
		// and the bytes.
		assertNull(JNIHelpers.CopyFileToCache("no_such_asset.ogg"));
		assertEquals(0, JNIHelpers.GetResourceFileSize(0));
		assertNull(JNIHelpers.MakeFileFromResource(0, "none.png"));
		assertNull(JNIHelpers.LoadResourceAsBytes(0));
	}
}
