/*
 * Declares a final public class whose body is empty.
 */
package se.tg3.dagsalmanackan;

public final class EmptyHolder
{
}
