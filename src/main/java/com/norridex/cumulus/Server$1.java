/*
 * Declares an empty package-private class that has no members.
 */
package com.norridex.cumulus;

class Server$1 {}
