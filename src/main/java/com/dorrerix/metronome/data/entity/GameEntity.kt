package com.dorrerix.metronome.data.entity

/**
 * A game's level, as in the level list: the same class as the game tab's entity.GameEntity,
 * which Moshi reads with that package's GameEntityJsonAdapter.
 */
typealias GameEntity = com.dorrerix.metronome.entity.GameEntity
