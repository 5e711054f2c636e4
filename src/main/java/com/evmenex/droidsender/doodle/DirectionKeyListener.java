package com.evmenex.droidsender.doodle;

/** The D-pad's five zones. */
interface DirectionKeyListener {
	void moveUp();

	void moveDown();

	void moveLeft();

	void moveRight();

	void select();
}
