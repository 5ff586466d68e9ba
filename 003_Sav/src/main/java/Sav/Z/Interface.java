/*
 * Each character's position in KEYS equals its code, e.g. '(' at 8 is PARENTHESIS and ';' at 16 is
 * TERMINATION.
 */
package Sav.Z;

public interface Interface
{
String KEYS="$*#\"' {[(}]):~=,;";
int TERMINATION=16, COMMA=15, EQUALITY=14, INEQUALITY=13,
	COLON=12, PARENTHESIS_TERM=11, BRACKET_TERM=10, BRACE_TERM=9,
	PARENTHESIS=8, BRACKET=7, BRACE=6, SPACE=5, WORD=4, STRING=3,
	NUMBER=2, ELLIPSIS=1, SPECIFICATION=0, BASE=-1, FILE=-2, MULTITUDE=-3,
	PROCEDURE=-4, NONE=-10;
int MAX_SENTENCE_LENGTH=256;
int DESCRIPTIVE=1, DELIVERED=2, INTERNAL=4, CONTEXTUAL=8;
}
