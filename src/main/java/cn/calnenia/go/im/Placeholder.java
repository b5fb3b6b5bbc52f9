/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.calnenia.go.im;

class Placeholder {
}
