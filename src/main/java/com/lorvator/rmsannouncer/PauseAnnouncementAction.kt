package com.lorvator.rmsannouncer

class PauseAnnouncementAction(
    private val player: AppPlayer,
) : () -> Unit {
    /**
     * Only pauses; activeId is kept, unlike StopAnnouncementAction.
     */
    override operator fun invoke() {
        player.pause()
    }
}
