package ui;

/** Told when a dialog over the game appears (onStart: pause the game) and goes (onStop: go on). */
public interface DialogShowListener {

    void onStart();

    void onStop();
}
