package com.dorrerix.metronome.game

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Looper
import androidx.core.content.ContextCompat
import app.score.Note
import app.score.NoteScore
import app.score.Score
import com.dorrerix.metronome.R
import com.dorrerix.metronome.game.game1.Game1BeatLayout
import com.dorrerix.metronome.game.game2.Game2BeatLayout
import com.dorrerix.metronome.game.game3.Game3BeatLayout
import com.dorrerix.metronome.game.game4.StaffView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Each game's scoring rule, the pass threshold and the stars, on the games' own views.
 */
@RunWith(RobolectricTestRunner::class)
class GameRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    /** One 4/4 bar at 480 ticks a beat: left, right, left, right quarter notes. */
    private val bar = listOf(60, 62, 60, 62).mapIndexed { i, pitch -> Note(480, i * 480L, i * 480L + 480, pitch) }

    /** The games time taps with the wall clock and play with the main looper's. */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Taps i at times[i] ms of the wall clock from now. */
    private fun tapAt(times: List<Int>, tap: (Int) -> Unit) {
        val start = System.currentTimeMillis()
        times.forEachIndexed { i, at ->
            Thread.sleep(maxOf(0, start + at - System.currentTimeMillis()))
            tap(i)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun game1ScoresThePitchesTappedInOrder() {
        val layout = Game1BeatLayout(context)
        layout.setData(bar)
        val scores = mutableListOf<Score>()
        listOf(60, 62, 62, 62, 60).forEach { layout.handleClick(it, scores::add) }
        // Three of four right; the fifth tap is past the bar and ignored.
        assertEquals(listOf(Score(75)), scores)
    }

    @Test
    fun game2WeighsPitchSixtyAndTimingFortyFromTheFirstTap() {
        // A first tap loads what tapping needs; the timed taps below then take no time themselves.
        Game2BeatLayout(context).apply { setData(bar) }.click(60) {}
        val layout = Game2BeatLayout(context)
        layout.setData(bar)
        val scores = mutableListOf<Score>()
        // All pitches right; the second tap 166 ms late (half of its 333), the others on time.
        tapAt(listOf(0, 666 + 166, 1332, 1998)) { layout.click(bar[it].note, scores::add) }
        idle(2663)
        assertEquals(listOf<Score>(), scores)
        idle(1)
        assertEquals(60, scores.single().correctScore)
        assertEquals(35, scores.single().beatScore, 2)
    }

    @Test
    fun game3TimesTapsFromThePointersBeat() {
        Game3BeatLayout(context).apply { setData(bar) }.click(60) {}
        val layout = Game3BeatLayout(context)
        layout.setData(bar)
        layout.startMillisReset()
        val scores = mutableListOf<Score>()
        // Each tap 100 ms after a beat of the pointer, so each is late by 100 ms of its 333.
        tapAt(listOf(766, 1432, 2098, 2764)) { layout.click(bar[it].note, scores::add) }
        idle(3000)
        assertEquals(60, scores.single().correctScore)
        assertEquals(28, scores.single().beatScore, 2)
    }

    @Test
    fun game4JudgesTheNoteUnderThePlayhead() {
        val staff = StaffView(context)
        staff.layout(0, 0, 1000, 300)
        staff.setData(bar)
        staff.startPlayback()
        // The playback is moved by hand: 100 ms after each of the first three notes (of a 333 ms
        // window) the tap is right, right, wrong; the fourth note passes untapped. A wrong note
        // still counts for timing.
        val playback = StaffView::class.java.getDeclaredField("animator").apply { isAccessible = true }.get(staff) as ValueAnimator
        listOf(60, 62, 62).forEachIndexed { i, pitch ->
            playback.currentPlayTime = i * 666L + 100
            staff.judgeNote(pitch)
        }
        playback.currentPlayTime = 2664
        assertEquals(Score(30, 20), staff.score)
    }

    @Test
    fun theStaffLightsFromTheFirstNoteOfEachNewList() {
        val staff = StaffView(context)
        staff.setData(bar)
        repeat(4) { staff.lightUpNext() }
        staff.setData(bar.take(2))
        staff.lightUpNext()
        assertEquals(ContextCompat.getColor(context, R.color.game_right), bar[0].color)
        assertEquals(Color.BLACK, bar[1].color)
    }

    @Test
    fun sixtyPassesAndTheAverageGivesTheStars() {
        assertTrue(Score(36, 24).isPassing)
        assertFalse(Score(59).isPassing)
        val sections = listOf(Score(100), Score(80), Score(69)).mapIndexed { i, s -> NoteScore("$i", s) }
        assertEquals(83, sections.toAverage())
        assertEquals(2, sections.toStarCount())
        assertEquals(listOf(1, 2, 2, 3), listOf(69, 70, 89, 90).map { it.toStarCount() })
    }

    private fun assertEquals(expected: Int, actual: Int, delta: Int) =
        assertTrue("$actual is not $expected ± $delta", Math.abs(expected - actual) <= delta)
}
