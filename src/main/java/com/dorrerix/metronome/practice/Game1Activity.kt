package com.dorrerix.metronome.practice

import com.dorrerix.metronome.R

/**
 *  游戏1
 */
class Game1Activity : GameBaseActivity(R.layout.activity_game_1) {



}
