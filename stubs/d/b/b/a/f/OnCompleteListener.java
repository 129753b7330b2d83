// Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks; the code names it
// only as the lambda it passes to Task i.b).
package d.b.b.a.f;

public interface OnCompleteListener {
    void onComplete(i task);
}
