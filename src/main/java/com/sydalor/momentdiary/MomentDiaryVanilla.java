package com.sydalor.momentdiary;

/**
 * Launcher of the vanilla flavour (MAIN/LAUNCHER); it starts the app as MomentDiary does.
 */
public class MomentDiaryVanilla extends MomentDiary {
}
