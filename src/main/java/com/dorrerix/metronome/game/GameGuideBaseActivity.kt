/*
 * Base screen for a game's guide: it inflates the guide layout, loads a subclass-supplied left and
 * right sound into a SoundPool and passes a fixed four-note demo pattern to the subclass through
 * setNotes. Subclasses play the loaded ids with playSound, and launchActivity forwards the
 * incoming GameListEntity to the next screen, stores false under that game's guide preference key
 * and closes this one.
 */
package com.dorrerix.metronome.game

import android.content.Intent
import android.media.SoundPool
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.metronome.databinding.ActivityGameGuideBinding
import kotlinx.coroutines.launch
import prefs.PrefsManager
import app.score.Note

abstract class GameGuideBaseActivity : BaseActivity() {

    lateinit var binding: ActivityGameGuideBinding

    abstract fun getLeftSoundResId(): Int
    abstract fun getRightSoundResId(): Int

    lateinit var soundPool: SoundPool
    var leftSoundId = 0
    var rightSoundId = 0
    var nextNoteIndex = 0
    var previousNote = 0

    val entity: GameListEntity? by lazy {
        intent.getParcelableExtra<GameListEntity>(EXTRA_ENTITY)
    }

    /**
     * Title bar's top margin (applied through titleBarMarginTop) plus its height, e.g. 72 + 120 =
     * 192 px; it reads 0 until the layout is measured.
     */
    val titleBarHeight: Int
        get() = ((binding.titleLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
            binding.titleLayout.height

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)

        ImmersionBar.with(this).titleBarMarginTop(R.id.titleLayout).init()

        setupListeners()

        // soundPool is lateinit and assigned only inside this block, so playSound and onDestroy
        // depend on it having run; up to seven streams can overlap.
        lifecycleScope.launch {
            soundPool = SoundPool.Builder().setMaxStreams(7).build()
            leftSoundId = soundPool.load(this@GameGuideBaseActivity, getLeftSoundResId(), 1)
            rightSoundId = soundPool.load(this@GameGuideBaseActivity, getRightSoundResId(), 1)
        }

        initNotePattern()
    }

    open fun setupListeners() {
        binding.iconBack.setOnClickListener { finish() }
    }

    /**
     * Notes sit 96 units apart and alternate sides: 0–96 with 60, 96–192 with 62, 192–288 with 60,
     * 288–384 with 62.
     */
    private fun initNotePattern() {
        val step = 96
        val one = Note(96, 0L, 96L, 60)
        // four notes alternating left and right
        val pattern = List(4) { index ->
            val noteStart = index * step
            val noteEnd = noteStart + step
            val noteNo = if (index % 2 == 0) NoteSide.Left else NoteSide.Right
            one.copy(start = noteStart.toLong(), end = noteEnd.toLong(), note = noteNo.note)
        }
        setNotes(pattern)
    }

    abstract fun setNotes(noteList: List<Note>)

    override fun onDestroy() {
        super.onDestroy()
        soundPool.release()
    }

    fun playSound(soundId: Int, vol: Float = 1.0f) {
        soundPool.play(soundId, vol, vol, 1, 0, 1f)
    }

    fun launchActivity(clz: Class<out BaseActivity>) {
        val intent = Intent(this, clz).apply {
            putExtra(EXTRA_ENTITY, entity)
        }
        startActivity(intent)

        entity?.let {
            // The key embeds the entity id, so id 3 writes false under show_game_guide3; nothing
            // is stored when no entity was passed in.
            PrefsManager.put("show_game_guide${it.id}", false)
        }

        finish()
    }

    enum class NoteSide(val note: Int) {
        Left(60),
        Right(62)
    }

    private companion object {
        const val EXTRA_ENTITY = "extra_entity"
    }
}
