/*
 * Declares an empty package-private class with no members.
 */
package cn.calnenia.go.update;

class UpdateStub {
}
