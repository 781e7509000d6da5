/*
 * Carries one mutable int id in a public field set by the constructor.
 */
package com.norvetra.notice.event;

public class DeleteFavoritesEvent {
    public int id;

    public DeleteFavoritesEvent(int id) {
        this.id = id;
    }
}
