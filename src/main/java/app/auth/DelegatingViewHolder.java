/*
 * Forwards each bind and release call from the adapter to the Listeners object given at
 * construction.
 */
package app.auth;

public class DelegatingViewHolder extends BaseViewAdapter {

  private Listeners delegate;

  public DelegatingViewHolder(Listeners delegate) {
    this.delegate = delegate;
  }

  @Override
  protected final void bind(ConnectionInfo lte, int position) {
    delegate.bind(lte, position);
  }

  @Override
  protected final void release() {
    delegate.release();
  }
}
