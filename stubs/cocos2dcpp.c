/*
 * Stand-in for the cocos2d-x engine's native library, libcocos2dcpp.so: the game itself is not here.
 * The build compiles this file with gcc, so that the game screen has a library of that name to load.
 */
int cocos2dcpp_stand_in(void)
{
	return 0;
}
