/*
 * An abstract activity that runs a section-by-section practice game over the levels from
 * GameViewModel, with the level list in a panel that slides down from the top. Observers on the
 * view model's LiveData drive the flow: new sections reset progress and call play, which waits and
 * then calls onGameStarted, and subclasses report each round through onRoundFinished. Three passes
 * in a row open the pass dialog, which moves on to the next level. The pending delayed steps are
 * kept in jobs, so going to the background or receiving new sections can cancel them. Sounds load
 * into one SoundPool in onCreate, and onDestroy releases it.
 */
package com.dorrerix.metronome.game

import com.dorrerix.metronome.utils.UMengEvent
import android.media.SoundPool
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.children
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import metronome.ui.BridgeHolder
import channel.getChannel
import com.gyf.immersionbar.ImmersionBar
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.data.entity.GameEntity
import com.dorrerix.metronome.data.entity.GameListEntity
import com.dorrerix.metronome.data.entity.GameSection
import com.dorrerix.metronome.databinding.ActivityGameBinding
import com.dorrerix.metronome.game.view.ConfirmDialog
import com.dorrerix.metronome.game.view.GameLevelView
import com.dorrerix.metronome.game.view.PassDialog
import com.dorrerix.metronome.game.viewmodel.GameViewModel
import com.dorrerix.metronome.utils.PracticeObserver
import com.dorrerix.sdk.common.manager.AppLifecycleManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import app.monitor.AppState
import app.monitor.AppStateListener
import app.score.NoteScore
import app.score.Score

/**
 * Subclasses supply the start and second sound resources and may override the game hooks, while
 * this class owns level navigation, pass counting and the result sounds.
 */
abstract class GameBaseActivity : BaseActivity() {
    lateinit var binding: ActivityGameBinding
    private lateinit var soundPool: SoundPool
    /**
     * These stay 0 until the loading coroutine in onCreate assigns them, and they are public so
     * subclasses can pass them to playSound.
     */
    var startSoundId = 0
    var secondSoundId = 0
    private var wrongSoundId = 0
    private var rightSoundId = 0
    private var winSoundId = 0
    private var loseSoundId = 0

    /**
     * Read once from the launch intent under the same key as EXTRA_ENTITY; if it is absent,
     * enterGame is never called.
     */
    private val entity: GameListEntity? by lazy {
        intent.getParcelableExtra("extra_entity")
    }
    private val isVip: Boolean by lazy {
        intent.getBooleanExtra("isVip", false)
    }
    private val viewModel: GameViewModel by viewModels()

    /**
     * True until the first level list is drawn; until then the pre-draw listener parks the panel
     * off-screen, and the first render then shows it without animation.
     */
    private var firstLoad = true
    private var levelListVisible = false
    /**
     * While true, the first hiding of the panel selects the current level by number; picking a
     * level by hand clears it first, so that selection is skipped.
     */
    private var levelPositionPending = true
    /**
     * Set by play and cleared one second after a round ends, so the app-state listener reacts only
     * while a game is in progress.
     */
    private var playing = false
    private var sectionIndex = 0
    /**
     * Scores of consecutively passed sections, cleared by a failed round or by new sections; a
     * third entry ends the level.
     */
    private val passedSections = mutableListOf<NoteScore>()
    var resultPending = false
    /**
     * Holds every delayed coroutine started by play and onRoundFinished, so cancelJobs can stop
     * them all at once.
     */
    val jobs = mutableListOf<Job>()

    private val practiceObserver by lazy { PracticeObserver(this@GameBaseActivity, 2) }
    private lateinit var appStateListener: AppStateListener

    private val isSpecialChannel = getChannel(this) == "bubugao" || getChannel(this) == "iflytek"
    /**
     * Makes sure the practice timer starts only on the first game start of this activity, not on
     * every replayed section.
     */
    private var needsInit = true

    abstract fun getStartSoundResId(): Int
    abstract fun getSecondSoundResId(): Int

    /**
     * 左侧栏绘制
     */
    private fun renderLevels(list: List<GameEntity>) {
        // The level views are rebuilt on each emission, so the selection highlight has to be
        // applied again afterwards.
        binding.levelContent.removeAllViews()
        list.forEach { entity ->
            GameLevelView(this).apply {
                bind(entity) {
                    // A locked level only shows a notice, and the selection stays as it was.
                    if (entity.lockFlag) {
                        ConfirmDialog(this@GameBaseActivity, "请先完成前面关卡", null, "好的", false).show()
                    } else {
                        // Hide the panel before selecting, so showLevelList does not also reselect
                        // the current level.
                        levelPositionPending = false
                        showLevelList(false)
                        viewModel.selectLevel(entity)
                    }
                }
            }.also {
                binding.levelContent.addView(it)
            }
        }
        updateLevelSelection()
        if (firstLoad) {
            firstLoad = false
            showLevelList(true, false)
        }
    }

    /**
     * Wraps the index over the section list, so play cycles through the sections: with 3 sections,
     * index 4 picks section 1.
     */
    val currentSection: GameSection?
        get() = viewModel.sections.value?.let { it[sectionIndex % it.size] }

    /**
     * 游戏开始
     */
    open fun onGameStarted() {
        AppLogger.log("gamebase start")
        //启动计时
        if (needsInit) {
            practiceObserver.startTimer()
            needsInit = false
        }
    }

    /**
     * 游戏结束回调
     */
    open fun onRoundFinished(score: Score) {
        AppLogger.log("gameLog finish:$score")
        // Cleared before the delay, so subclasses can tell the round's result has been handled.
        resultPending = false
        // The one-second pause lets the last result settle before the next section or the pass
        // dialog. The job is kept in `jobs`, and the game counts as playing until it has run, so
        // that going to the background or loading new sections can cancel it.
        jobs += lifecycleScope.launch {
            delay(1000L)
            playing = false
            if (score.isPassing) {
                currentSection?.let {
                    passedSections += NoteScore(it.id, score)
                }
                // Example: after passes on sections 0 and 1 the list holds two scores, so the next
                // pass makes it three and opens the dialog instead of playing on.
                if (passedSections.size < 3) {
                    sectionIndex++
                    playSound(rightSoundId)
                    AppLogger.log("gameLog finish play")
                    play()
                } else {
                    showPassDialog()
                }
            } else {
                // A failure restarts the count but keeps sectionIndex, so the same section is
                // played again.
                passedSections.clear()
                playSound(wrongSoundId)
                play()
            }
        }
    }

    /**
     * 通关弹窗
     */
    private fun showPassDialog() {
        // The score is submitted before the dialog opens, and the dialog's callback moves on
        // through next.
        viewModel.submitScore(passedSections)
        PassDialog(viewModel, passedSections) {
            next()
        }.show(supportFragmentManager, "")
        // The win sound plays only when the view model reports the next level can be unlocked;
        // otherwise the lose sound plays.
        playSound(if (viewModel.canUnlockNext()) winSoundId else loseSoundId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImmersionBar.with(this).titleBarMarginTop(R.id.titleLayout).init()
        // The observer follows the activity lifecycle, and the back-confirm path stops its timer
        // explicitly before finishing.
        lifecycle.addObserver(practiceObserver)
        setupLayoutListeners()
        observeViewModel()

        // Entering the game makes the view model load data, and the observers set up just above
        // render it.
        entity?.let { viewModel.enterGame(it) }

        // Until this coroutine has run, the sound ids are still 0.
        lifecycleScope.launch {
            soundPool = SoundPool.Builder().setMaxStreams(7).build()
            //加载声音
            startSoundId = soundPool.load(this@GameBaseActivity, getStartSoundResId(), 1)
            secondSoundId = soundPool.load(this@GameBaseActivity, getSecondSoundResId(), 1)
            wrongSoundId = soundPool.load(this@GameBaseActivity, R.raw.wrong, 1)
            rightSoundId = soundPool.load(this@GameBaseActivity, R.raw.right, 1)
            loseSoundId = soundPool.load(this@GameBaseActivity, R.raw.lose, 1)
            winSoundId = soundPool.load(this@GameBaseActivity, R.raw.win, 1)
        }

        // Back is always intercepted and routed through the exit confirmation.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitConfirm()
            }
        })

        appStateListener = object : AppStateListener {
            override fun onStateChanged(state: AppState) {
                // Going to the background cancels the pending steps; coming back replays after one
                // second unless the level panel is open.
                if (playing) {
                    if (state is AppState.Background) {
                        cancelJobs()
                    } else if (!levelListVisible) {
                        play(1000L)
                    }
                }
            }
        }
        AppLifecycleManager.addStateListener(appStateListener)
    }

    private fun runIfNotVipBlocked(entity: GameEntity, action: () -> Unit) {
        // A VIP-only level opens the VIP page and closes the game unless the user is VIP or the
        // build channel is one of the two special ones; otherwise the action runs.
        if (entity.vipFlag && !isVip && !isSpecialChannel) {
            BridgeHolder.bridge.openVipPage { }
            finish()
        } else {
            action()
        }
    }

    private fun showExitConfirm() {
        ConfirmDialog(this, "退出练习") {
            practiceObserver.stopTimer()
            UMengEvent("back")
            finish()
        }.show()
    }

    /**
     * Open so subclasses can add observers; overrides should call super to keep the level and
     * section flow.
     */
    open fun observeViewModel() {
        viewModel.getLevelData().observe(this, ::onLevelChanged)
        viewModel.getGameEntities().observe(this, ::renderLevels)
        viewModel.sections.observe(this, ::onSectionsChanged)
        viewModel.loading.observe(this) { setLoading(it) }
    }

    /**
     * 完成布局
     */
    open fun setupLayoutListeners() {
        OneShotPreDrawListener.add(binding.titleLayout) {
            // Pads the scroll view by the title's top margin plus its height, the same value as
            // titleBarHeight, so the first level is not hidden under the title.
            binding.scrollView.updatePadding(
                top = binding.titleLayout.run { ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + height })
        }
        setupClickListeners()
        OneShotPreDrawListener.add(binding.levelLayout) {
            if (firstLoad) {
                binding.levelLayout.translationY = -binding.levelLayout.height.toFloat()
            }
        }
    }

    /**
     * 设置切换的点击事件
     */
    open fun setupClickListeners() {
        binding.apply {
            iconBack.setOnClickListener { showExitConfirm() }
            gameLayer.setOnClickListener(::onLevelDragClicked)
        }
    }
    private fun onLevelDragClicked(view: View) {
        UMengEvent("level_drag")
        showLevelList(!levelListVisible)
    }


    private fun onSectionsChanged(list: List<GameSection>?) {
        AppLogger.log("gameSectionObserver $list")
        // New sections start the level over: the index goes back to 0, passes are dropped and any
        // pending replay is cancelled before play.
        sectionIndex = 0
        passedSections.clear()
        cancelJobs()
        // Play starts only if the view model finds the entity for the current level and the VIP
        // check lets it through.
        viewModel.findEntityAtLevel()?.let { level ->
            runIfNotVipBlocked(level) { play(1000L) }
        }
    }

    /**
     * 等级变化的回调
     */
    private fun onLevelChanged(level: Int?) {
        binding.textTitle.text = "等级$level"
        updateLevelSelection()
    }

    /**
     * Marks the game as playing at once, while onGameStarted runs only after the delay, 2000 ms by
     * default.
     */
    open fun play(delayTime: Long = 2000L) {
        playing = true
        jobs += lifecycleScope.launch {
            delay(delayTime)
            AppLogger.log("gameLog play:$delayTime")
            onGameStarted()
        }
    }


    open fun cancelJobs() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    private fun next() {
        // From the last level there is nothing to advance to, so the level list opens instead.
        if (viewModel.isAtLastLevel()) {
            showLevelList(true)
        } else {
            viewModel.nextLevel()
        }
    }


    /**
     * 更新等级选择
     */
    private fun updateLevelSelection() {
        // Every child is expected to be a GameLevelView, since renderLevels adds only those.
        val children = binding.levelContent.children.map { it as GameLevelView }.toList()
        children.forEach { view -> view.setSelect(view.entity?.level == viewModel.getLevel()) }
        children.firstOrNull { it.entity?.level == viewModel.getLevel() }?.let { levelView ->
            OneShotPreDrawListener.add(levelView) {
                AppLogger.log("yyyyyy: " + levelView.y + ", " + binding.scrollView.height)
                // Example: a level view at y 900 with height 100 inside a 800-high scroll view
                // overflows by 200, so it scrolls 200 plus spacing_m to bring the level into view.
                if (levelView.y + levelView.height - binding.scrollView.height > 0f) {
                    binding.scrollView.scrollBy(
                        0,
                        (levelView.y + levelView.height - binding.scrollView.height + resources.getDimension(
                            R.dimen.spacing_m
                        )).toInt()
                    )
                }
            }
        }
    }

    val titleBarHeight: Int
        get() = binding.titleLayout.run { ((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + height }


    /**
     * 控制等级布局的显示与隐藏
     */
    fun showLevelList(show: Boolean, anim: Boolean = true) {
        var rotation = 0f
        // Hiding moves the panel up by its own height, fully off-screen; the first hide also
        // selects the current level if no level was picked yet.
        val translationY = if (!show) -binding.levelLayout.height.toFloat().also {
            if (levelPositionPending) {
                levelPositionPending = false
                viewModel.selectLevelByNumber(viewModel.getLevel())
            }
        } else {
            0f
        }
        if (show) {
            rotation = 180f
        }
        // The toggle image turns 180 degrees while the panel is open.
        binding.gameImage.rotation = rotation
        if (anim) {
            binding.levelLayout.animate().translationY(translationY)
                .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(250)
        } else {
            binding.levelLayout.translationY = translationY
        }
        levelListVisible = show
    }


    fun playSound(soundId: Int, volume: Float = 1f) {
        // Plays once at equal left and right volume, priority 1, no loop and normal rate.
        soundPool.play(soundId, volume, volume, 1, 0, 1f)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The app-state listener is removed here as well, so it no longer reacts once this
        // activity is gone.
        soundPool.release()
        AppLifecycleManager.removeStateListener(appStateListener)
        BridgeHolder.bridge.notifyGameClosed { }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.log("WXPayEvent gameActivityOnResume")
    }

    override fun onStart() {
        super.onStart()
        AppLogger.log("gameActivityOnStart")
    }

    companion object {
        const val EXTRA_ENTITY = "extra_entity"
    }

    /**
     * Each hand carries a MIDI note number.
     */
    enum class Hand(val midiNote: Int) {
        Left(60),
        Right(62);
    }
}
