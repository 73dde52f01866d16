package com.dorrerix.metronome.practice

import com.dorrerix.metronome.R

/**
 *  游戏2
 */
class Game2Activity : GameBaseActivity(R.layout.activity_game_2) {



}
