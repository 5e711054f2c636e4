package com.evmenex.droidsender.doodle;

/** The owner that the D-pad is made with; it holds nothing. */
final class DoodleOwner {
}
