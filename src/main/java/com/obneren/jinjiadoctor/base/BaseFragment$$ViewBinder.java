package com.obneren.jinjiadoctor.base;

import butterknife.ButterKnife;

/**
 * BaseFragment binds no views of its own; subclasses' binders call through here.
 */
public class BaseFragment$$ViewBinder<T extends BaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
  }

  @Override public void unbind(T target) {
  }
}
