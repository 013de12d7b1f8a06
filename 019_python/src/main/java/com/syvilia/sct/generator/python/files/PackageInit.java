/*
 * Writes a package initialization file into every folder along a relative path, so each level of
 * the path becomes a Python package. The three-argument overload resolves the entry's default
 * output configuration and hands it to the four-argument one.
 */
package com.syvilia.sct.generator.python.files;

import com.google.inject.Inject;
import com.syvilia.sct.generator.core.filesystem.OutputConfigProvider;
import com.syvilia.sct.generator.python.naming.Naming;
import com.syvilia.sct.model.sgen.GeneratorEntry;

import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.xbase.lib.Extension;

@SuppressWarnings("all")
public class PackageInit {
  @Inject
  @Extension
  private Naming _naming;
  
  @Inject
  @Extension
  private OutputConfigProvider _outputConfigProvider;
  
  public void generatePyPackageInit(final IFileSystemAccess fsa, final String relativePath, final GeneratorEntry entry) {
    final String outputConfig = this._outputConfigProvider.getDefaultOutputConfig(entry);
    this.generatePyPackageInit(fsa, relativePath, outputConfig, entry);
  }
  
  public void generatePyPackageInit(final IFileSystemAccess fsa, final String relativePath, final String outputConfig, final GeneratorEntry entry) {
    String path = "";
    // The path is built up folder by folder, so for a/b files go to /a and then /a/b, each named
    // by py applied to __init__; the built path always starts with a slash.
    String[] _split = relativePath.split("/");
    for (final String folder : _split) {
      {
        path = ((path + "/") + folder);
        String _py = this._naming.py("__init__");
        String _plus = ((path + "/") + _py);
        fsa.generateFile(_plus, outputConfig, this.content(entry));
      }
    }
  }
  
  /**
   * Every package gets the same docstring-only body, whatever the entry holds.
   */
  public CharSequence content(final GeneratorEntry entry) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("\"\"\"");
    _builder.newLine();
    _builder.newLine();
    _builder.append("Empty file that initializes the package it is contained in.");
    _builder.newLine();
    _builder.newLine();
    _builder.append("\"\"\"");
    _builder.newLine();
    return _builder;
  }
}
