def report = new File(basedir, 'target/report.txt').getText('UTF-8')
assert report.contains('Comparison between shop 1.0 and shop 2.0')
assert report.contains('Compatibility: Incompatible')
['Changed method body', 'New method', 'Removed instance field', 'New super class', 'Removed class', 'New class'].each {
  assert report.contains(it) : it
}
assert report.contains('Total no of comparisons: 1')
